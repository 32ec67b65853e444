/*
 * Runs tag searches as cold RxJava Observables over Volley. Subscribing builds a SearchTagRequest
 * for the query and routes its callbacks through a listener bound to that subscriber. The request
 * is then tagged and enqueued, and a Subscription is attached that cancels it on unsubscribe. A
 * result arrives as one onNext followed by onCompleted. A failure arrives as onError with a
 * ServiceError whose code is the HTTP status whenever a network response was received.
 */
package com.bralerex.igservice.implementation.volleyimpl;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bralerex.igservice.DO.error.ServiceError;
import com.bralerex.igservice.DO.search.IGSearchTagsMessage;
import com.bralerex.igservice.implementation.volleyimpl.requests.IGApiRequest;
import com.bralerex.igservice.implementation.volleyimpl.requests.search.SearchTagRequest;
import com.bralerex.igservice.interfaces.SearchTagsServiceInterface;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class SearchTagsService extends IGApiServiceBase implements SearchTagsServiceInterface {

    /**
     * Every search request from this class carries this tag, which lets cancelRequests cancel them
     * together.
     */
    public static final String REQUEST_TAG = SearchTagsService.class.getSimpleName().concat(".REQUEST_TAG");

    public SearchTagsService(Context context) {
        super(context);
    }

    @Override
    public Observable<IGSearchTagsMessage> searchForTag(final String query) {
        return Observable.create(new Observable.OnSubscribe<IGSearchTagsMessage>() {
            @Override
            public void call(final Subscriber<? super IGSearchTagsMessage> subscriber) {
                ServiceListener listener = new ServiceListener() {
                    @Override
                    public void onRequestCompleted(IGSearchTagsMessage response) {
                        // Guards against callbacks that arrive after the subscriber has
                        // unsubscribed.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onRequestFailed(ServiceError error) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(error);
                        }
                    }
                };

                SearchTagRequest request = new SearchTagRequest(query, createResponseSuccessListener(listener),
                        createErrorListener(listener));
                request.setTag(REQUEST_TAG);

                backend.getRequestQueue().add(request);

                // The Subscription is added after the request is queued. If the subscriber
                // unsubscribed in the meantime, RxJava unsubscribes it at once and the request is
                // cancelled.
                subscriber.add(new CancelRequestOnUnsubscribe(request));
            }

        });
    }

    @Override
    public void cancelRequests() {
        // Cancels by tag across the whole queue, not per subscription, and subscribers of
        // cancelled searches get no further events.
        backend.getRequestQueue().cancelAll(REQUEST_TAG);
    }

    public Response.ErrorListener createErrorListener(final ServiceListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A server reply with status 404 gives error code 404. A failure with no network
                // response falls back to ServiceError.ERROR_GENERAL.
                int errorCode = (error.networkResponse != null) ? error.networkResponse.statusCode : ServiceError.ERROR_GENERAL;
                listener.onRequestFailed(new ServiceError(error.toString(), errorCode));
            }
        };
    }

    private Response.Listener<IGSearchTagsMessage> createResponseSuccessListener(final ServiceListener listener) {
        // Passes the parsed message straight to the listener, which forwards it only if the
        // subscriber is still subscribed.
        return message -> listener.onRequestCompleted(message);
    }

    /**
     * A subscription object that cancels a request and ensures that when unsubscribed is checked it returns true
     *
     */
    private static class CancelRequestOnUnsubscribe implements Subscription {
        private final IGApiRequest request;
        public boolean isUnsubscribed;

        public CancelRequestOnUnsubscribe(IGApiRequest request) {
            this.request = request;
        }

        @Override
        public void unsubscribe() {
            // The request is cancelled before the flag is set, so isUnsubscribed returns true only
            // after cancel has run.
            request.cancel();
            isUnsubscribed = true;
        }

        @Override
        public boolean isUnsubscribed() {
            return isUnsubscribed;
        }
    }

    /**
     * Specifies a success handler to be called when the web service request has completed successfully and a failure
     * handler to be called in case the web service request fails.
     *
     */
    public interface ServiceListener {
        /**
         * Called when the request finishes successfully.
         *
         * @param message the data returned in the request
         */
        void onRequestCompleted(IGSearchTagsMessage message);

        /**
         * called when the request fails in any way.
         *
         * @param error error information about the failed request
         */
        void onRequestFailed(ServiceError error);
    }
}
