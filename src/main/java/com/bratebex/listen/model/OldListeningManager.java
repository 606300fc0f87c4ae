/*
 * Lazily created singleton that keeps the "continue_listening" list in userInfoManager in step
 * with on-demand playback. It tells its observers when that list changes. init must be called once
 * so the application forwards audio events here. PLAYING restores or resets the saved position,
 * PROGRESS adds or removes the current item, and STOPPED marks a nearly finished item as complete.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandInfo;

import java.util.ArrayList;
import java.util.Observable;

import app.player.media.AudioEventListener;

public class OldListeningManager extends Observable implements AudioEventListener {
    private static final String TAG = OldListeningManager.class.getSimpleName();
    private static OldListeningManager instance = null;
    /**
     * Set on PLAYING, so that STOPPED looks at the item that was actually played even if
     * playlistIndex has moved on.
     */
    private int lastPlayedPlaylistIdx = 0;

    public ListenMainApplication app;

    private OldListeningManager() {
        app = (ListenMainApplication)MainApplication.instance;
    }

    public static OldListeningManager getInstance() {
        if (instance == null)
            instance = new OldListeningManager();
        return instance;
    }

    public void init(){
        app.addListener(this);
    }

    /**
     * Deletes by id and then re-adds on every call. Observers are only told when the audible was
     * not already the first entry, so repeated progress events for the same top item stay quiet.
     */
    public void addAudible(AudibleOnDemandItem audible) {
        boolean notify = true;
        ArrayList<AudibleOnDemandItem> listeningHistory = app.userInfoManager.getAudibles("continue_listening");
        if (listeningHistory != null && listeningHistory.size() != 0) {
            AudibleOnDemandItem firstAudible = listeningHistory.get(0);
            if (firstAudible.equals(audible)) {
                notify = false;
            }
        }

        app.userInfoManager.deleteAudible(audible.id, "continue_listening");
        app.userInfoManager.addAudible(audible, "continue_listening");
        if (notify) {
            this.setChanged();
            this.notifyObservers();
        }
    }

    /**
     * Notifies only if an entry with that id was there to remove.
     */
    public void deleteAudible(String id) {
        boolean exists = app.userInfoManager.containsAudible(id, "continue_listening");
        if (exists) {
            app.userInfoManager.deleteAudible(id, "continue_listening");
            this.setChanged();
            this.notifyObservers();
        }
    }

    public boolean containsAudibles() {
        return app.userInfoManager.containsAudibles("continue_listening");
    }

    public int countAudibles() {
        return app.userInfoManager.countAudibles("continue_listening");
    }

    public AudibleOnDemandItem getAudible(String id) {
        return app.userInfoManager.getAudible(id, "continue_listening");
    }

    public ArrayList<AudibleOnDemandItem> getAudibles() {
        return app.userInfoManager.getAudibles("continue_listening");
    }

    public ArrayList<AudibleOnDemandItem> getAudibles(int limit) {
        return app.userInfoManager.getAudibles("continue_listening", limit);
    }

    @Override
    public void audioEventReceived(AudioEvent audioEvent) {
        // Catches every exception and prints it, so a bad playlist index or cast never reaches the
        // code that sent the event.
        try {
            if (audioEvent.type == AudioEvent.AudioType.ON_DEMAND) {
                switch(audioEvent.state) {
                    case PLAYING:
                        AudibleOnDemandItem onDemand = (AudibleOnDemandItem)app.onDemandPlaylist.get(app.playlistIndex);
                        OnDemandInfo item = app.findOnDemandInfo(onDemand.id);
                        lastPlayedPlaylistIdx = app.playlistIndex;
                        //Handle cases where buffer position is basically the end of the stream
                        if (item != null) {
                            // Restarts from 0 when playback begins within 15 s of the end. For
                            // example, with a buffer of 590000 and a duration of 600000, 605000 >=
                            // 600000 leads to seekTo2(0).
                            if (app.getBufferPosition() + 15000 >= item.duration) {
                                app.seekTo2(0);
                            }else if (app.getBufferPosition() == 0 && item.position > 0) {
                                int BUFFER = 15000;//ms (offset from the end of the stream)
                                if (item.position + BUFFER <= item.duration) {
                                    app.seekTo2(item.position);
                                }
                            }
                        }
                        break;
                    case PROGRESS:
                        if (audioEvent.data != null) {
                            AudibleOnDemandItem currentOnDemand = (AudibleOnDemandItem)app.onDemandPlaylist.get(app.playlistIndex);
                            int position = audioEvent.data.getInt("progressMs");
                            int duration = audioEvent.data.getInt("durationMs");

                            //Add item to listening history once past 30 seconds position
                            if (position > 30000) {
                                if (duration - position < 10000) {
                                    deleteAudible(currentOnDemand.id);
                                } else {
                                    addAudible(currentOnDemand);
                                }
                            }
                        }
                        break;
                    case STOPPED:
                        AudibleOnDemandItem lastOnDemand = (AudibleOnDemandItem)app.onDemandPlaylist.get(lastPlayedPlaylistIdx);
                        OnDemandInfo lastItem = app.findOnDemandInfo(lastOnDemand.id);
                        if (lastItem != null) {
                            int duration = lastItem.duration;
                            // The time left, in ms, between the saved position and the end.
                            int playTime = duration - lastItem.position;
                            if (playTime < 10000) { //if < 10sec away from end mark in history as complete
                                // Saves position = duration, so the item is recorded as fully
                                // played.
                                app.onDemandBinder.database.savePosition(duration, duration, lastOnDemand.id);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
