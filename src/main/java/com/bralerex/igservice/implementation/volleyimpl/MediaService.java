/*
 * Exposes media lookups as cold RxJava Observables backed by Volley requests. On each subscription
 * the code builds a listener bound to that subscriber and wraps it in Volley success and error
 * listeners. It then enqueues a tagged request on the backend's queue and attaches a Subscription
 * that cancels the request when the subscriber unsubscribes. Success gives one onNext followed by
 * onCompleted, and any Volley error becomes a ServiceError with the general error code. Every
 * request carries the same static tag, so cancelRequests stops all such requests on that queue.
 */
package com.bralerex.igservice.implementation.volleyimpl;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bralerex.igservice.DO.error.ServiceError;
import com.bralerex.igservice.DO.messages.IGMediaMessage;
import com.bralerex.igservice.DO.messages.IGOneMediaMessage;
import com.bralerex.igservice.implementation.volleyimpl.requests.IGApiRequest;
import com.bralerex.igservice.implementation.volleyimpl.requests.MediaRequest;
import com.bralerex.igservice.implementation.volleyimpl.requests.OneMediaRequest;
import com.bralerex.igservice.interfaces.MediaServiceInterface;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class MediaService extends IGApiServiceBase implements MediaServiceInterface {

    /**
     * Volley's cancelAll matches tags by reference, and this static constant is the same String
     * object for every request from this class.
     */
    public static final String REQUEST_TAG = MediaService.class.getSimpleName().concat(".REQUEST_TAG");

    public MediaService(Context context) {
        super(context);
    }

    @Override
    public Observable<IGMediaMessage> requestMoreData(final String nextUrl) {
        return Observable.create(new Observable.OnSubscribe<IGMediaMessage>() {
            @Override
            public void call(final Subscriber<? super IGMediaMessage> subscriber) {
                ServiceListener listener = new ServiceListener() {
                    @Override
                    public void onRequestCompleted(IGMediaMessage response) {
                        // Drops a late Volley callback that arrives after unsubscribe, so the
                        // subscriber sees no events once it has left.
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

                MediaRequest request = new MediaRequest(nextUrl, true, createResponseSuccessListener(listener),
                        createErrorListener(listener));
                request.setTag(REQUEST_TAG);
                // The request is enqueued before its cancelling Subscription is added. If the
                // subscriber has already unsubscribed, RxJava's add unsubscribes the new
                // Subscription at once, which cancels the request just queued.
                backend.getRequestQueue().add(request);

                subscriber.add(new CancelRequestOnUnsubscribe(request));
            }

        });
    }

    /**
     * Looks up a single media item by id, using the IGOneMediaMessage listener pair in place of
     * the list listener pair.
     */
    @Override
    public Observable<IGOneMediaMessage> requestMediaWithId(final String mediaId) {


        return Observable.create(new Observable.OnSubscribe<IGOneMediaMessage>() {
            @Override
            public void call(final Subscriber<? super IGOneMediaMessage> subscriber) {
                MediaServiceListener listener = new MediaServiceListener() {

                    @Override
                    public void onRequestCompleted(IGOneMediaMessage message) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(message);
                            subscriber.onCompleted();
                        }

                    }

                    @Override
                    public void onRequestFailed(ServiceError serviceError) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(serviceError);
                        }
                    }
                };

                OneMediaRequest request = new OneMediaRequest(mediaId, createMediaResponseSuccessListener(listener),
                        createMediaErrorListener(listener));
                request.setTag(REQUEST_TAG);
                backend.getRequestQueue().add(request);

                subscriber.add(new CancelRequestOnUnsubscribe(request));

            }

        });


    }


    @Override
    public Observable<IGMediaMessage> requestMediaList(final String endpoint) {
        return Observable.create(new Observable.OnSubscribe<IGMediaMessage>() {
            @Override
            public void call(final Subscriber<? super IGMediaMessage> subscriber) {
                ServiceListener listener = new ServiceListener() {
                    @Override
                    public void onRequestCompleted(IGMediaMessage response) {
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

                MediaRequest request = new MediaRequest(endpoint, createResponseSuccessListener(listener),
                        createErrorListener(listener));
                request.setTag(REQUEST_TAG);
                backend.getRequestQueue().add(request);

                subscriber.add(new CancelRequestOnUnsubscribe(request));
            }

        });

    }

    @Override
    public void cancelRequests() {
        backend.getRequestQueue().cancelAll(REQUEST_TAG);
    }

    /**
     * Keeps only error.toString() as the message and always uses ServiceError.ERROR_GENERAL, so
     * any HTTP status carried by the VolleyError is not passed on.
     */
    public Response.ErrorListener createErrorListener(final ServiceListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailed(new ServiceError(error.toString(), ServiceError.ERROR_GENERAL));
            }
        };
    }

    private Response.Listener<IGMediaMessage> createResponseSuccessListener(final ServiceListener listener) {
        return new Response.Listener<IGMediaMessage>() {
            @Override
            public void onResponse(IGMediaMessage response) {
               listener.onRequestCompleted(response);
            }
        };
    }

    private Response.Listener<IGOneMediaMessage> createMediaResponseSuccessListener(final MediaServiceListener listener) {
        return new Response.Listener<IGOneMediaMessage>() {
            @Override
            public void onResponse(IGOneMediaMessage response) {
                listener.onRequestCompleted(response);
            }
        };

    }

    /**
     * Applies the same conversion as createErrorListener, typed for the single-media listener.
     */
    public Response.ErrorListener createMediaErrorListener(final MediaServiceListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailed(new ServiceError(error.toString(), ServiceError.ERROR_GENERAL));
            }
        };
    }

    /**
     * A subscription object that cancels a request and ensures that when unsubscribed is checked it returns true
     *
     */
    private static class CancelRequestOnUnsubscribe implements Subscription {
        /**
         * Holds the one request created for this subscriber, so that unsubscribe cancels exactly
         * that request.
         */
        private final IGApiRequest request;
        public boolean isUnsubscribed;

        public CancelRequestOnUnsubscribe(IGApiRequest request) {
            this.request = request;
        }

        @Override
        public void unsubscribe() {
            // The flag is set only after cancel, so isUnsubscribed reports true only once cancel
            // has been called.
            request.cancel();
            isUnsubscribed = true;
        }

        @Override
        public boolean isUnsubscribed() {
            return isUnsubscribed;
        }
    }

    /**
     * Joins Volley's separate success and error callbacks for list responses into one
     * subscriber-aware object per subscription.
     */
    public interface ServiceListener {
        void onRequestCompleted(IGMediaMessage response);

        void onRequestFailed(ServiceError error);
    }

    /**
     * Serves the same role as ServiceListener, for single-media responses.
     */
    public interface MediaServiceListener {
        void onRequestCompleted(IGOneMediaMessage message);

        void onRequestFailed(ServiceError serviceError);
    }
}
