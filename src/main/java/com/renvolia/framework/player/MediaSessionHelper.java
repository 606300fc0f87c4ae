package com.renvolia.framework.player;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

import java.lang.reflect.Method;

/**
 * The player's lock-screen and media-button session on platforms before Android O: a
 * RemoteControlClient whose PendingIntent carries the media-button intents, with its transport
 * flags, playback state and metadata.
 */
public final class MediaSessionHelper {

    /** RemoteControlClient.MetadataEditor.putLong exists on this platform. */
    public static boolean supportsPutLong;

    static {
        try {
            RemoteControlClient.MetadataEditor.class.getMethod("putLong", int.class, long.class);
            supportsPutLong = true;
        } catch (NoSuchMethodException e) {
            supportsPutLong = false;
        }
    }

    public final RemoteControlClient client;

    public MediaSessionHelper(PendingIntent mediaButtonIntent) {
        client = new RemoteControlClient(mediaButtonIntent);
    }

    public void setTransportControlFlags(int flags) {
        client.setTransportControlFlags(flags);
    }

    public void setPlaybackState(int state) {
        client.setPlaybackState(state);
    }

    /** Starts a metadata edit that replaces all earlier metadata. */
    public MetadataEditor editMetadata() {
        return new MetadataEditor(client.editMetadata(true));
    }

    /** One metadata edit, applied with {@link #apply()}. */
    public static final class MetadataEditor {
        public final Object actualEditor;
        public Method putLongMethod;

        MetadataEditor(RemoteControlClient.MetadataEditor editor) {
            actualEditor = editor;
            if (supportsPutLong) {
                try {
                    putLongMethod = RemoteControlClient.MetadataEditor.class.getMethod("putLong", int.class, long.class);
                } catch (NoSuchMethodException ignored) {
                }
            }
        }

        public MetadataEditor putString(int key, String value) {
            ((RemoteControlClient.MetadataEditor) actualEditor).putString(key, value);
            return this;
        }

        public MetadataEditor putBitmap(Bitmap artwork) {
            ((RemoteControlClient.MetadataEditor) actualEditor).putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, artwork);
            return this;
        }

        public void apply() {
            ((RemoteControlClient.MetadataEditor) actualEditor).apply();
        }
    }
}
