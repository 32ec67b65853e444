/*
 * Runs a user search as an RxJava Observable: each subscription builds a SearchUserRequest for the
 * query, tags it, and adds it to the backend's request queue. Volley's success and error callbacks
 * go through a ServiceListener, which emits the single result and completes, or emits a
 * ServiceError. Unsubscribing cancels that one request through CancelRequestOnUnsubscribe, while
 * cancelRequests cancels every request carrying the shared tag.
 */
package com.bralerex.igservice.implementation.volleyimpl;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bralerex.igservice.DO.error.ServiceError;
import com.bralerex.igservice.DO.search.IGSearchUsersMessage;
import com.bralerex.igservice.implementation.volleyimpl.requests.IGApiRequest;
import com.bralerex.igservice.implementation.volleyimpl.requests.search.SearchUserRequest;
import com.bralerex.igservice.interfaces.SearchUsersServiceInterface;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class SearchUsersService extends IGApiServiceBase implements
		SearchUsersServiceInterface {

	/**
	 * Static and built from the class name, so every instance of this service tags its requests
	 * with the same string, and cancelRequests reaches all of them.
	 */
	public static final String REQUEST_TAG = SearchUsersService.class.getSimpleName()+".REQUEST_TAG";

	/**
	 * Create service with already initialized {@link VolleyBackend} service (
	 * {@link VolleyBackend#get()})
	 * 
	 * @param context
	 */
	public SearchUsersService(Context context) {
		super(context);
	}

	@Override
	public Observable<IGSearchUsersMessage> searchForUser(final String query) {
		// Nothing is sent until subscription, and each new subscriber triggers its own network
		// request.
		return Observable.create(new Observable.OnSubscribe<IGSearchUsersMessage>() {

			@Override
			public void call(final Subscriber<? super IGSearchUsersMessage> subscriber) {
				final ServiceListener listener = new ServiceListener() {

					@Override
					public void onRequestCompleted(IGSearchUsersMessage response) {
						// Skips delivery if the subscriber left before the response arrived; a
						// success emits exactly one item, then completes.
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
				SearchUserRequest request = new SearchUserRequest(query,
						createResponseSuccessListener(listener),
						createErrorListener(listener));
				request.setTag(REQUEST_TAG);
				backend.getRequestQueue().add(request);
				// Registered after queuing so that unsubscribing cancels this specific request,
				// and Volley then drops any callbacks not yet delivered.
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
		public void onRequestCompleted(IGSearchUsersMessage response);

		public void onRequestFailed(ServiceError error);
	}

	public Response.ErrorListener createErrorListener(
			final ServiceListener listener) {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The Volley error loses its type here: only its toString text survives, always
				// under ERROR_GENERAL.
				listener.onRequestFailed(new ServiceError(error.toString(), ServiceError.ERROR_GENERAL));
			}
		};
	}

	private Response.Listener<IGSearchUsersMessage> createResponseSuccessListener(
			final ServiceListener listener) {
		return new Response.Listener<IGSearchUsersMessage>() {

			@Override
			public void onResponse(IGSearchUsersMessage response) {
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
			isUnsubscribed = true;
		}

		@Override public boolean isUnsubscribed() {
			return isUnsubscribed;
		}
	}

}
