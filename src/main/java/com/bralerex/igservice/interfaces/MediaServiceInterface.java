/*
 * Media operations returned as RxJava Observables: a media list by request URL, requestMoreData
 * also by URL, and one item by id. cancelRequests sits alongside them for pending work.
 */
package com.bralerex.igservice.interfaces;

import com.bralerex.igservice.DO.messages.IGMediaMessage;
import com.bralerex.igservice.DO.messages.IGOneMediaMessage;

import rx.Observable;

public interface MediaServiceInterface extends IGApiServiceBaseInterface {

    Observable<IGMediaMessage> requestMediaList(String requestUrl);

    Observable<IGMediaMessage> requestMoreData(String requestUrl);

    Observable<IGOneMediaMessage> requestMediaWithId(String mediaId);

    void cancelRequests();

}
