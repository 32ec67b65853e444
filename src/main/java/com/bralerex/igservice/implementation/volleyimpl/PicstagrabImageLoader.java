/*
 * ImageLoader subclass that changes only how image requests are built. Each request decodes
 * bitmaps as ARGB_8888, at 4 bytes per pixel, so a 1080×1080 image takes 4,665,600 bytes. Its
 * callbacks pass the cache key back to ImageLoader's own onGetImageSuccess and onGetImageError,
 * which cache the result and notify the waiting listeners.
 */
package com.bralerex.igservice.implementation.volleyimpl;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

public class PicstagrabImageLoader extends ImageLoader
{

    public PicstagrabImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    @Override
    protected Request<Bitmap> makeImageRequest(final String requestUrl, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {
        return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onGetImageSuccess(cacheKey, response);
            }
        }, maxWidth, maxHeight, scaleType, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        });
    }
}
