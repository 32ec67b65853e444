/*
 * Wraps a user search result: the "data" array of users plus "meta" and "pagination" blocks, as
 * read by Gson or built by hand around one user.
 */
package com.bralerex.igservice.DO.search;

import com.google.gson.annotations.SerializedName;
import com.bralerex.igservice.DO.MetaDO;
import com.bralerex.igservice.DO.PaginationDO;

public class IGSearchUsersMessage {

    @SerializedName("pagination")
    private PaginationDO pagination;

    @SerializedName("meta")
    private MetaDO meta;

    /**
     * The one-slot array gives the constructor a place for its single user; a parsed "data" array
     * replaces it whole.
     */
    @SerializedName("data")
    private SearchUsersDO[] users = new SearchUsersDO[1];

    public PaginationDO getPagination() {
        return pagination;
    }

    public MetaDO getMeta() {
        return meta;
    }

    public SearchUsersDO[] getUsers() {
        return users;
    }

    /**
     * Builds a message holding exactly the given user, with meta and pagination left null.
     */
    public IGSearchUsersMessage(SearchUsersDO user) {
        users[0] = user;
    }
}
