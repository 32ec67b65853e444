/*
 * Wraps one post page's "graphql" object and passes media lookups through to it; a missing object
 * yields "" for the id and null for the media.
 */
package com.bralerex.igservice.DO.shareurl;

import com.google.gson.annotations.SerializedName;

public class PostPageDO {
    @SerializedName("graphql")
    private GraphQLDO graphQL;

    public String getMediaId() {
        if (graphQL != null)
            return graphQL.getMediaId();
        return "";
    }

    public ShareMediaDO getMedia() {
        if (graphQL != null)
            return graphQL.getMedia();
        return null;
    }
}
