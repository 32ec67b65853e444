/*
 * Tag search whose result arrives through an Observable of IGSearchTagsMessage, with
 * cancelRequests alongside.
 */
package com.bralerex.igservice.interfaces;

import com.bralerex.igservice.DO.search.IGSearchTagsMessage;

import rx.Observable;

public interface SearchTagsServiceInterface extends IGApiServiceBaseInterface {

    Observable<IGSearchTagsMessage> searchForTag(String query);

    void cancelRequests();

}
