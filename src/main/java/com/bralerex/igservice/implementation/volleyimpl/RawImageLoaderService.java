/*
 * Downloads an image as raw bytes through a cold RxJava Observable. Each subscription builds a
 * listener bound to its subscriber and wraps it in Volley success and error listeners. It then
 * enqueues a tagged GET InputStreamRequest on the backend queue and adds a Subscription that
 * cancels the request on unsubscribe. A non-null byte array is emitted once and the stream
 * completes. Volley errors, and exceptions raised while passing the bytes on, both reach the
 * subscriber as onError with a ServiceError.
 */
package com.bralerex.igservice.implementation.volleyimpl;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bralerex.igservice.DO.error.ServiceError;
import com.bralerex.igservice.implementation.volleyimpl.requests.InputStreamRequest;
import com.bralerex.igservice.interfaces.RawImageLoaderServiceInterface;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class RawImageLoaderService extends IGApiServiceBase implements RawImageLoaderServiceInterface {

    /**
     * This shared tag lets cancelRequests reach every download that this class has queued.
     */
    public static final String REQUEST_TAG = RawImageLoaderService.class.getSimpleName().concat(".REQUEST_TAG");
    private static final String DEFAULT_DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/Picstagrab/";
    private static final String DEFAULT_DOWNLOAD_FILE = DEFAULT_DOWNLOAD_PATH + "tmpImageFile.png";

    public RawImageLoaderService(Context context) {
        super(context);
    }




    @Override
    public Observable<byte[]> downloadImage(final String url) {
        return Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(final Subscriber<? super byte[]> subscriber) {
                // Each subscription gets its own listener, so each callback writes only to the
                // subscriber that started its request.
                ServiceListener listener = new ServiceListener() {
                    @Override
                    public void onRequestCompleted(byte[] response) {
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

                InputStreamRequest request = new InputStreamRequest(Request.Method.GET, url,
                        createResponseSuccessListener(listener), createErrorListener(listener), null);
                request.setTag(REQUEST_TAG);

                backend.getRequestQueue().add(request);

                // The Subscription is added after enqueueing. RxJava unsubscribes it at once if
                // the subscriber has already gone, which cancels the request.
                subscriber.add(new CancelRequestOnUnsubscribe(request));
            }
        });
    }

    @Override
    public void cancelRequests() {
        // Cancelled downloads deliver neither bytes nor an error to their subscribers.
        backend.getRequestQueue().cancelAll(REQUEST_TAG);
    }

    public Response.ErrorListener createErrorListener(final ServiceListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Keeps only the VolleyError's text, and replaces any status code with
                // ServiceError.ERROR_GENERAL.
                listener.onRequestFailed(new ServiceError(error.toString(), ServiceError.ERROR_GENERAL));
            }
        };
    }

    private Response.Listener<byte[]> createResponseSuccessListener(final ServiceListener listener) {
        return new Response.Listener<byte[]>() {

            @Override
            public void onResponse(byte[] response) {
                // The try covers onRequestCompleted, so an exception thrown while passing the
                // bytes on does not propagate out of onResponse. Instead it is logged and reported
                // as a ServiceError with code 585 and the exception's message.
                try {
                    if (response!=null) {
                        // The image is passed on as raw bytes held in memory
                        listener.onRequestCompleted(response);
                    }
                }
                catch (Exception ex) {
                    Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                    ex.printStackTrace();
                    listener.onRequestFailed(new ServiceError(ex.getMessage(), 585));
                }
            }
        };
    }


    /**
     * A subscription object that cancels a request and ensures that when unsubscribed is checked it returns true
     *
     */
    private static class CancelRequestOnUnsubscribe implements Subscription {
        private final InputStreamRequest request;
        public boolean isUnsubscribed;

        public CancelRequestOnUnsubscribe(InputStreamRequest request) {
            this.request = request;
        }

        @Override
        public void unsubscribe() {
            // Cancels first, then sets the flag, so a true isUnsubscribed always means cancel has
            // already been called.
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
         * @param imageData the data returned in the request
         */
        void onRequestCompleted(byte[] imageData);

        /**
         * called when the request fails in any way.
         *
         * @param error error information about the failed request
         */
        void onRequestFailed(ServiceError error);
    }
}
