package com.bralerex.igservice.DO;

import com.google.gson.annotations.SerializedName;

/**
 * The "meta" object of every API answer: the status code, and on an error its type and message.
 */
public class MetaDO {

    /**
     * Gson fills these by their JSON names; an absent code stays 0.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("error_type")
    private String errorType;

    @SerializedName("error_message")
    private String errorMessage;
}
