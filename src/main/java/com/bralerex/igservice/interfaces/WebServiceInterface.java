/*
 * Requests a URL and emits a String through an Observable, with cancelRequests alongside.
 */
package com.bralerex.igservice.interfaces;

import rx.Observable;

public interface WebServiceInterface extends IGApiServiceBaseInterface {

    Observable<String> requestUrl(String url);

    void cancelRequests();

}
