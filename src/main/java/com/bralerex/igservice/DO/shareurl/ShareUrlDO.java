/*
 * Top of the share-page JSON: reads "entry_data" and walks through EntryDataDO, PostPageDO and
 * GraphQLDO to the shared media, returning "" or null when "entry_data" is missing.
 */
package com.bralerex.igservice.DO.shareurl;

import com.google.gson.annotations.SerializedName;

public class ShareUrlDO {

    @SerializedName("entry_data")
    private EntryDataDO entryDataDO;

    public String getMediaId() {
        if (entryDataDO != null)
            return entryDataDO.getMediaId();
        return "";
    }

    public ShareMediaDO getMedia() {
        if (entryDataDO != null)
            return entryDataDO.getMedia();
        return null;
    }
}
