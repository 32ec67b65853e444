/*
 * Holds the paging fields of a Gson-parsed API response; only the next-page URL can be read, and
 * the other cursor fields are kept but not exposed.
 */
package com.bralerex.igservice.DO;

import com.google.gson.annotations.SerializedName;

public class PaginationDO {

    @SerializedName("next_max_id")
    private String next_max_id;

    @SerializedName("next_min_id")
    private String next_min_id;

    @SerializedName("min_tag_id")
    private String min_tag_id;

    @SerializedName("next_url")
    private String next_url;

    @SerializedName("next_max_tag_id")
    private String next_max_tag_id;

    @SerializedName("deprecation_warning")
    private String deprecation_warning;

    /**
     * Returns null when the parsed JSON had no next_url key.
     */
    public String getNext_url() {
        return next_url;
    }

}
