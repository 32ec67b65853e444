/*
 * Downloads an image as raw bytes through an Observable; cancelRequests sits alongside.
 */
package com.bralerex.igservice.interfaces;

import rx.Observable;

public interface RawImageLoaderServiceInterface extends IGApiServiceBaseInterface {

    Observable<byte[]> downloadImage(String url);

    void cancelRequests();

}
