/*
 * Turns Volley ImageLoader lookups into RxJava Observables of Response objects. Each subscription
 * makes its own ImageLoader.get call and wraps the returned ImageContainer in a Subscription, so
 * that unsubscribing cancels that request. Loader callbacks are forwarded through InnerListener.
 * ImageLoader answers at once from get, with an empty container when the image is not cached, and
 * later with the downloaded bitmap. So the stream may emit more than once before it completes.
 */
package com.bralerex.igservice.implementation.volleyimpl;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bralerex.igservice.interfaces.ImageLoaderServiceInterface;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ImageLoaderService implements ImageLoaderServiceInterface {
    public ImageLoaderService(Context context) {
        if (VolleyBackend.needToInitService()) {
            VolleyBackend.initService(context);
        }
    }

    @Override
    public Observable<Response> load(String url) {
        return Observable.<Response>create(subscriber -> {
                    // Width and height limits of 0 ask Volley for the image at its decoded size.
                    // subscribeOn and unsubscribeOn keep both this call and cancelRequest on the
                    // main thread, where Volley's ImageLoader requires them to run.
                    subscriber.add(createSubscription(
                            VolleyBackend.get().getImageLoader().get(url, new InnerListener(subscriber), 0, 0, ImageView.ScaleType.CENTER)
                    ));
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(AndroidSchedulers.mainThread());
    }

    private Subscription createSubscription(final ImageLoader.ImageContainer container) {
        return new Subscription() {

            private boolean isUnsubscribed;

            @Override
            public void unsubscribe() {
                isUnsubscribed = true;
                container.cancelRequest();
            }

            @Override
            public boolean isUnsubscribed() {
                return isUnsubscribed;
            }
        };
    }

    private class InnerListener implements ImageLoader.ImageListener {

        private final Subscriber<? super Response> subscriber;

        public InnerListener(Subscriber<? super Response> subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
            // Drops every callback once the subscriber has unsubscribed, including the immediate
            // one that can arrive during get itself.
            if (subscriber.isUnsubscribed()) {
                return;
            }

            Response response = new Response(
                    container.getBitmap(),
                    isImmediate,
                    container.getRequestUrl());

            // Every response is emitted; the stream completes once a bitmap has arrived
            subscriber.onNext(response);
            if ((container.getBitmap()!=null)&&(!subscriber.isUnsubscribed()))
            {
                subscriber.onCompleted();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (subscriber.isUnsubscribed()) {
                return;
            }

            subscriber.onError(error);
        }
    }
}
