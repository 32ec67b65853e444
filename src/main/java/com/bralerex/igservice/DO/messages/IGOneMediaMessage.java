/*
 * Holds a Gson-parsed response whose "data" key is a single media object rather than a list, plus
 * its "meta" block, both returned as parsed.
 */
package com.bralerex.igservice.DO.messages;

import com.google.gson.annotations.SerializedName;
import com.bralerex.igservice.DO.MetaDO;
import com.bralerex.igservice.DO.media.MediaDO;

public class IGOneMediaMessage {

    @SerializedName("meta")
    private MetaDO meta;

    @SerializedName("data")
    private MediaDO media;

    public MetaDO getMeta() {
        return meta;
    }

    public MediaDO getMedia() {
        return media;
    }
}
