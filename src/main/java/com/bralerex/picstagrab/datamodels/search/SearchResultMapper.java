/*
 * Turns a map of raw search responses into a SearchResultsModel. Each of up to four optional keys
 * is read and cast to a user or tag response, and its items are wrapped as entries. Users are
 * keyed by user id and tags by tag name, which removes duplicates across the plain and URL-encoded
 * responses.
 */
package com.bralerex.picstagrab.datamodels.search;

import com.bralerex.igservice.DO.search.IGSearchTagsMessage;
import com.bralerex.igservice.DO.search.IGSearchUsersMessage;
import com.bralerex.igservice.DO.search.SearchTagsDO;
import com.bralerex.igservice.DO.search.SearchUsersDO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Func1;

/**
 * Map search results to search results model.
 */
public class SearchResultMapper implements Func1<Map<String, Object>, SearchResultsModel> {

    /**
     * Missing keys are skipped, so an empty map gives a model with two empty lists; a value of the
     * wrong type fails with a ClassCastException at the cast.
     */
    @Override
    public SearchResultsModel call(Map<String, Object> tagsAndUsers) {
        // Maps rather than lists collapse duplicates; their values come out in hash order, not
        // response order.
        HashMap<String, SearchEntry> tagResults = new HashMap<>();
        HashMap<String, SearchEntry> userResults = new HashMap<>();

        IGSearchUsersMessage userResponse;
        IGSearchTagsMessage tagsResponse;

        if (tagsAndUsers.containsKey("users")) {
            userResponse = (IGSearchUsersMessage) tagsAndUsers.get("users");
            for (SearchUsersDO user : userResponse.getUsers()) {
                userResults.put(user.getUserId(), new SearchUserEntry(user));
            }
        }

        // Read after "users", so for an id present in both the URL-encoded entry wins; for example
        // ids a,b then b,c give three users with b taken from this response.
        if (tagsAndUsers.containsKey("usersUrlEncoded")) {
            userResponse = (IGSearchUsersMessage) tagsAndUsers.get("usersUrlEncoded");
            for (SearchUsersDO user : userResponse.getUsers()) {
                userResults.put(user.getUserId(), new SearchUserEntry(user));
            }
        }

        if (tagsAndUsers.containsKey("tags")) {
            tagsResponse = (IGSearchTagsMessage) tagsAndUsers.get("tags");
            for (SearchTagsDO tag : tagsResponse.getTags()) {
                tagResults.put(tag.getTag(), new SearchTagEntry(tag));
            }
        }

        // Same overwrite rule as for users: a tag name seen in both responses keeps the
        // URL-encoded entry.
        if (tagsAndUsers.containsKey("tagsUrlEncoded")) {
            tagsResponse = (IGSearchTagsMessage) tagsAndUsers.get("tagsUrlEncoded");
            for (SearchTagsDO tag : tagsResponse.getTags()) {
                tagResults.put(tag.getTag(), new SearchTagEntry(tag));
            }
        }

        // Copies the map values into fresh lists so the model does not hold views backed by these
        // maps.
        return new SearchResultsModel(
                new ArrayList<>(tagResults.values()),
                new ArrayList<>(userResults.values()));
    }
}
