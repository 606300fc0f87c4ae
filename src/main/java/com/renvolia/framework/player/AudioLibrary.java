package com.renvolia.framework.player;

/**
 * The player a playback service binds: the platform MediaPlayer or ExoPlayer.
 */
public enum AudioLibrary {
    NATIVE,
    EXO
}
