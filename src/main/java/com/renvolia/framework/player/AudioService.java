package com.renvolia.framework.player;

import android.app.Service;

/**
 * Base of the playback services (live streaming, on demand, Chromecast): each hands out its
 * player binder from onBind and routes the notification's intent actions to it.
 */
public abstract class AudioService extends Service {
}
