/*
 * Holds a Gson-parsed response whose "data" key carries a list of media, next to its "meta" and
 * "pagination" blocks; each getter returns its part as parsed.
 */
package com.bralerex.igservice.DO.messages;

import com.google.gson.annotations.SerializedName;
import com.bralerex.igservice.DO.MetaDO;
import com.bralerex.igservice.DO.PaginationDO;
import com.bralerex.igservice.DO.media.MediaDO;

public class IGMediaMessage {

    @SerializedName("pagination")
    private PaginationDO pagination;

    @SerializedName("meta")
    private MetaDO meta;

    /**
     * Gson fills this array from the JSON "data" array and leaves it null when that key is absent.
     */
    @SerializedName("data")
    private MediaDO[] media;

    public MetaDO getMeta() {
        return meta;
    }

    public PaginationDO getPagination() {
        return pagination;
    }

    public MediaDO[] getMedia() {
        return media;
    }

}
