/*
 * Video downloads that each emit a String through an Observable; one overload adds customName. No
 * RequestQueue is taken.
 */
package com.bralerex.igservice.interfaces;

import android.content.Context;

import rx.Observable;

public interface VideoLoaderServiceInterface {

    Observable<String> downloadVideo(Context context, String url);

    Observable<String> downloadVideo(Context context, String url, String customName);

    void cancelRequests();
}
