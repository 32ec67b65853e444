/*
 * Runs a UserRequest, which takes no arguments, as an RxJava Observable: each subscription creates
 * the request, tags it, and queues it on the backend's request queue. The Volley success and error
 * callbacks feed a ServiceListener, which emits one IGUserMessage and completes, or passes on a
 * ServiceError. Unsubscribing cancels that request, and cancelRequests cancels all requests that
 * carry this class's tag.
 */
package com.bralerex.igservice.implementation.volleyimpl;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bralerex.igservice.DO.error.ServiceError;
import com.bralerex.igservice.DO.messages.IGUserMessage;
import com.bralerex.igservice.implementation.volleyimpl.requests.IGApiRequest;
import com.bralerex.igservice.implementation.volleyimpl.requests.UserRequest;
import com.bralerex.igservice.interfaces.UserServiceInterface;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class UserService extends IGApiServiceBase implements UserServiceInterface {
	/**
	 * Shared by all instances, so cancelRequests on any one of them also cancels requests queued
	 * by the others.
	 */
	public static final String REQUEST_TAG = UserService.class.getSimpleName()+".REQUEST_TAG";


	/**
	 * Create service with already initialized {@link VolleyBackend} service ( {@link VolleyBackend#get()} )
	 *
	 * @param context
	 */
	public UserService(Context context) {
		super(context);
	}


	@Override public Observable<IGUserMessage> requestSelf() {
		// Deferred: the request is built and queued only when someone subscribes, once per
		// subscriber.
		return Observable.create(new Observable.OnSubscribe<IGUserMessage>() {
			@Override
			public void call(final Subscriber<? super IGUserMessage> subscriber) {


				final ServiceListener listener = new ServiceListener() {

					@Override
					public void onRequestCompleted(IGUserMessage response) {
						// A late response after unsubscription is dropped rather than emitted to a
						// finished subscriber.
						if(!subscriber.isUnsubscribed()) {
							subscriber.onNext(response);
							subscriber.onCompleted();
						}
					}

					@Override
					public void onRequestFailed(ServiceError error) {
						if(!subscriber.isUnsubscribed()) {
							subscriber.onError(error);
						}
					}

				};
				UserRequest request= new UserRequest(
						createResponseSuccessListener(listener),
						createErrorListener(listener));
				request.setTag(REQUEST_TAG);
				backend.getRequestQueue().add(request);
				// Ties the request's lifetime to the subscription, so unsubscribing calls cancel
				// on this one request.
				subscriber.add(new CancelRequestOnUnsubscribe(request));
			}
		});
	}

	/**
	 * Cancels all outgoing request sent by this service. Cancellation happen
	 * asynchronously, so some in some rare cases it might still deliver some
	 * responses before the requests are cancelled.
	 */
	@Override
	public void cancelRequests() {
		backend.getRequestQueue().cancelAll(REQUEST_TAG);
	}

	public abstract static interface ServiceListener {
		public void onRequestCompleted(IGUserMessage response);

		public void onRequestFailed(ServiceError error);
	}

	public Response.ErrorListener createErrorListener(
			final ServiceListener listener) {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The Volley error is flattened to its string form, with the general error code.
				listener.onRequestFailed(new ServiceError(error.toString(), ServiceError.ERROR_GENERAL));
			}
		};
	}

	private Response.Listener<IGUserMessage> createResponseSuccessListener(
			final ServiceListener listener) {
		return new Response.Listener<IGUserMessage>() {

			@Override
			public void onResponse(IGUserMessage response) {
				listener.onRequestCompleted(response);
			}
		};
	}

	private static class CancelRequestOnUnsubscribe implements Subscription {
		private final IGApiRequest request;

		public boolean isUnsubscribed;

		public CancelRequestOnUnsubscribe(IGApiRequest request) {
			this.request = request;
		}

		@Override
		public void unsubscribe() {
			request.cancel();
			// Set after cancel, so isUnsubscribed reports true only once the request has been
			// marked cancelled.
			isUnsubscribed = true;
		}

		@Override public boolean isUnsubscribed() {
			return isUnsubscribed;
		}
	}
}
