/*
 * Loads images by URL as an RxJava Observable of Response objects. Each Response carries the
 * Bitmap, whether it came from a cache, and the URL it was requested with, so a subscriber can
 * tell which URL a bitmap belongs to.
 */
package com.bralerex.igservice.interfaces;

import android.graphics.Bitmap;

import rx.Observable;

public interface ImageLoaderServiceInterface {
    Observable<ImageLoaderServiceInterface.Response> load(String url);

    /**
     * Immutable: all three fields are final and set only in the constructor.
     */
    class Response{
        private final Bitmap bitmap;
        private final boolean fromCache;
        private final String requestUrl;

        public Response(Bitmap bitmap, boolean fromCache, String requestUrl) {
            this.bitmap = bitmap;
            this.fromCache = fromCache;
            this.requestUrl = requestUrl;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public boolean isFromCache() {
            return fromCache;
        }

        public String getRequestUrl() {
            return requestUrl;
        }
    }
}
