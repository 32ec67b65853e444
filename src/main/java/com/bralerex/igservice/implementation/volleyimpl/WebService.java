/*
 * Fetches a URL as a string through an RxJava Observable: subscribing builds a WebRequest for the
 * url, tags it, and adds it to the backend's request queue. Volley's callbacks reach the
 * subscriber through a ServiceListener, which emits the response text once and completes, or
 * reports a ServiceError. Unsubscribing cancels that request; cancelRequests cancels all requests
 * that carry this class's tag.
 */
package com.bralerex.igservice.implementation.volleyimpl;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bralerex.igservice.DO.error.ServiceError;
import com.bralerex.igservice.implementation.volleyimpl.requests.WebRequest;
import com.bralerex.igservice.interfaces.WebServiceInterface;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class WebService extends IGApiServiceBase implements WebServiceInterface {

	/**
	 * The same string object serves every instance, and Volley's cancelAll matches on it, so one
	 * call cancels requests from all WebService instances.
	 */
	public static final String REQUEST_TAG = WebService.class.getSimpleName()+".REQUEST_TAG";


	/**
	 * Create service with already initialized {@link VolleyBackend} service (
	 * {@link VolleyBackend#get()})
	 * 
	 * @param context
	 */
	public WebService(Context context) {
		super(context);
	}

	@Override
	public Observable<String> requestUrl(final String url) {
		// Cold: each subscriber sends its own request, and subscribing again repeats the fetch.
		return Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(final Subscriber<? super String> subscriber) {
				final ServiceListener listener = new ServiceListener() {

					@Override
					public void onRequestCompleted(String response) {
						if(!subscriber.isUnsubscribed()) {
							subscriber.onNext(response);
							subscriber.onCompleted();
						}
					}

					@Override
					public void onRequestFailed(ServiceError error) {
						// Errors after unsubscription are dropped instead of reaching a subscriber
						// that no longer listens.
						if(!subscriber.isUnsubscribed()) {
							subscriber.onError(error);
						}
					}

				};
				WebRequest request = new WebRequest(url,
					createResponseSuccessListener(listener),
					createErrorListener(listener));
				request.setTag(REQUEST_TAG);
				backend.getRequestQueue().add(request);
				// Unsubscribing now calls cancel on this request, so Volley skips any callbacks
				// not yet delivered.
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
		public void onRequestCompleted(String response);

		public void onRequestFailed(ServiceError error);
	}

	public Response.ErrorListener createErrorListener(
			final ServiceListener listener) {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the error's toString text is kept, always with the general error code.
				listener.onRequestFailed(new ServiceError(error.toString(), ServiceError.ERROR_GENERAL));
			}
		};
	}

	/**
	 * Passes the received response string on to the listener.
	 */
	private Response.Listener<String> createResponseSuccessListener(
			final ServiceListener listener ) {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				listener.onRequestCompleted(response);
			}
		};
	}

	private static class CancelRequestOnUnsubscribe implements Subscription {
		private final WebRequest request;

		public boolean isUnsubscribed;

		public CancelRequestOnUnsubscribe(WebRequest request) {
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
