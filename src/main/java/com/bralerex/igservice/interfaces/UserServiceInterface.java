/*
 * requestSelf emits an IGUserMessage through an Observable; cancelRequests sits alongside.
 */
package com.bralerex.igservice.interfaces;

import com.bralerex.igservice.DO.messages.IGUserMessage;

import rx.Observable;

public interface UserServiceInterface extends IGApiServiceBaseInterface {

    Observable<IGUserMessage> requestSelf();

    void cancelRequests();

}
