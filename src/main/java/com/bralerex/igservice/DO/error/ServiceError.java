/*
 * Checked exception that carries a message and a numeric error code; the public constants are
 * negative codes that callers pass in and compare against getErrorCode().
 */
package com.bralerex.igservice.DO.error;

public class ServiceError extends Exception {

    private String errorMessage;

    private int errorCode;

    public static final int ERROR_GENERAL = -1;


    // Global login errors
    public static final int ERROR_LOGIN_SERVICE_NO_EXISTING_USER = -88;
    public static final int INVALID_USER_CREDENTIALS = -89;
    public static final int INVALID_REQUEST = -90;

    /**
     * The message is stored only in errorMessage and never passed to Exception, so getMessage()
     * returns null; read it through getErrorMessage() or toString().
     */
    public ServiceError(String errorMessage, int errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // For example, a message of "bad token" with code -90 prints as "bad token code:-90".
        return errorMessage + " code:" + errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
