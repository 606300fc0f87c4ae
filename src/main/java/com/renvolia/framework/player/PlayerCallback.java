/*
 * Callback for error messages and player state changes.
 */
package com.renvolia.framework.player;

import android.content.Context;

public interface PlayerCallback<K extends Context>
{
    void showError(String message);
    void onStateChanged(StreamingApplication.PlayerState state);
}
