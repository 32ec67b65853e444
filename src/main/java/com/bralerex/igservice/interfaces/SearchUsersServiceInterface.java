/*
 * User search whose result arrives through an Observable of IGSearchUsersMessage, with
 * cancelRequests alongside.
 */
package com.bralerex.igservice.interfaces;

import com.bralerex.igservice.DO.search.IGSearchUsersMessage;

import rx.Observable;

public interface SearchUsersServiceInterface extends IGApiServiceBaseInterface {

    Observable<IGSearchUsersMessage> searchForUser(String query);

    void cancelRequests();

}
