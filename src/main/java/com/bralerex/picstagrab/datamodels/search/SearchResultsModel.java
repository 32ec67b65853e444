/*
 * Holds the tag and user entries from one search as two separate lists. The lists are stored as
 * given, without copying. A merged view is built on demand.
 */
package com.bralerex.picstagrab.datamodels.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results consisting of 0 or more tags and 0 or more users.
 */
public class SearchResultsModel {

    private List<SearchEntry> tags;
    private List<SearchEntry> users;

    public SearchResultsModel(final List<SearchEntry> tags, final List<SearchEntry> users) {
        this.tags = tags;
        this.users = users;
    }

    public List<SearchEntry> getTags() {
        return tags;
    }

    public List<SearchEntry> getUsers() {
        return users;
    }

    /**
     * Builds a new list on each call with all users first and then all tags; changing it does not
     * affect the stored lists.
     */
    public List<SearchEntry> getAllResults() {
        List<SearchEntry> allResults = new ArrayList<>();
        allResults.addAll(users);
        allResults.addAll(tags);
        return allResults;
    }
}
