/*
 * Error kinds passed to SerendipityListener.onError together with a reason string.
 */
package com.norrilor.serendipity.api;

public enum SerendipityError {
    USER_DID_NOT_CONSENT,
    NOT_INITIALISED
}
