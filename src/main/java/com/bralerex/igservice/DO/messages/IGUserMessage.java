/*
 * Holds a Gson-parsed response whose "data" key is one user object, next to its "meta" block; the
 * getters return the parsed parts unchanged.
 */
package com.bralerex.igservice.DO.messages;

import com.google.gson.annotations.SerializedName;
import com.bralerex.igservice.DO.MetaDO;
import com.bralerex.igservice.DO.UserDO;

public class IGUserMessage {

    @SerializedName("meta")
    private MetaDO meta;

    @SerializedName("data")
    private UserDO user;

    public MetaDO getMeta() {
        return meta;
    }

    public UserDO getUser() {
        return user;
    }
}
