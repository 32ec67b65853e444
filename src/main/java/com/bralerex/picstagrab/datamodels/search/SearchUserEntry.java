/*
 * Wraps one user from a search response as a search entry of type ENTRY_TYPE_USER. Both accessors
 * fall back to an empty string when no user object is present.
 */
package com.bralerex.picstagrab.datamodels.search;

import com.google.gson.annotations.SerializedName;
import com.bralerex.igservice.DO.search.SearchUsersDO;

/**
 * A search entry consisting of one user.
 */
public class SearchUserEntry extends SearchEntry {

    @SerializedName("user")
    private SearchUsersDO user;

    public SearchUserEntry(final SearchUsersDO user) {
        super(ENTRY_TYPE_USER);
        this.user = user;
    }

    /**
     * Empty string, not null, when the wrapped user is absent, so callers can display the result
     * directly.
     */
    public String getUserName() {
        return user != null ? user.getUsername() : "";
    }

    public String getUserId() {
        return user != null ? user.getUserId() : "";
    }
}
