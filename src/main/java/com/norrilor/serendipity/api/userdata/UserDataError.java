/*
 * Reasons a user-data request can fail, as reported through UserDataListener.onError.
 */
package com.norrilor.serendipity.api.userdata;

public enum UserDataError {
    NOT_INITIALISED,
    NETWORK_ERROR
}
