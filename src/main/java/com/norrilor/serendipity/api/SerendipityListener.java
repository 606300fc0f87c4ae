/*
 * Result callback: onSuccess, or onError with a SerendipityError and reason text.
 */
package com.norrilor.serendipity.api;

public interface SerendipityListener {
    void onError(SerendipityError e, String reason);

    void onSuccess();
}
