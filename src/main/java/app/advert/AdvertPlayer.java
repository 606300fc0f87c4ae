/*
 * Picks and plays pre-roll adverts from the units an AdvertLoader reports, and sends their
 * tracking and analytics events. The loader drives update in two rounds: a JSONArray result leads
 * to choosing the first eligible advert from preroll units and recording its display in the
 * loader's displayStore. An advert with audio then asks the loader for the file, and the String
 * that comes back is played as an override file while this object listens for audio events. Image
 * or companion adverts are shown for displayTime seconds, after which stopTask drops the
 * listeners. Every path except the audio request ends with onAdvertHandled and detaching from the
 * loader.
 */
package app.advert;

import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.model.okhttp3.AimAdvert;
import com.renvolia.framework.model.okhttp3.AimAdvertAdUnit;
import com.renvolia.framework.model.okhttp3.AimAdvertCompanion;
import com.renvolia.framework.model.okhttp3.AimAdvertTrackingEvent;
import com.renvolia.framework.player.AudioEvent;

import app.player.media.AudioEventListener;

import analytics.AnalyticsManager;

import okhttp3.OkHttpClient;

import playout.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import org.json.JSONArray;

public final class AdvertPlayer extends Observable implements Observer, AudioEventListener {
    public static AdvertPlayer current = null;
    /**
     * Set when an advert is chosen; audioEventReceived and sendImpressions read it without a null
     * check, so they rely on a choice having been made.
     */
    public AimAdvert currentAdvert;
    /**
     * Created by ImpressionSender on first use and then reused by later sends.
     */
    public OkHttpClient httpClient;
    /**
     * Must be set and observed by this object before it reports; update reacts only to this
     * instance.
     */
    public AdvertLoader loader;
    public MainApplication app = MainApplication.instance;
    public StopRunnable stopTask = new StopRunnable();

    /**
     * Posted after displayTime seconds for image or companion adverts; it detaches from app and
     * Chromecast audio events, the same clean-up PRE_ROLL_STOPPED does for audio adverts.
     */
    public final class StopRunnable implements Runnable {
        public StopRunnable() {
        }

        @Override // java.lang.Runnable
        public final void run() {
            AdvertPlayer currentPlayer = AdvertPlayer.current;
            AdvertPlayer.this.app.removeListener(AdvertPlayer.this);
            AimChromecast.getInstance().removeAudioEventListener(AdvertPlayer.this);
        }
    }

    /**
     * Each call starts a new thread, so tracking requests never block the caller; str is the
     * tracking type to match.
     */
    public final void sendEvents(String str, ArrayList<AimAdvertTrackingEvent> arrayList) {
        new Thread(new ImpressionSender(this, arrayList, str)).start();
    }

    /**
     * Analytics errors are swallowed so the tracking calls still run. The advert's own events get
     * both impression and impression.start, companion events only impression.
     */
    public final void sendImpressions() {
        if (this.currentAdvert.id != null) {
            AnalyticsManager analyticsManager = this.app.analytics;
            String str = this.currentAdvert.id;
            try {
                if (analyticsManager.enabled) {
                    analyticsManager.uploader.trackAdvertDidAppear(str);
                }
            } catch (Exception unused) {
            }
        }
        sendEvents("impression", this.currentAdvert.trackingEvents);
        sendEvents("impression.start", this.currentAdvert.trackingEvents);
        AimAdvertCompanion aimAdvertCompanion = this.currentAdvert.companion;
        if (aimAdvertCompanion != null) {
            sendEvents("impression", aimAdvertCompanion.trackingEvents);
        }
    }

    /**
     * Maps pre-roll progress states to tracking types and ignores other states. Only the stopped
     * state ends listening, which began when the audio file was handed to playOverrideFile.
     */
    @Override
    public final void audioEventReceived(AudioEvent audioEvent) {
        audioEvent.state.name();
        audioEvent.type.name();
        switch (audioEvent.state) {
            case PRE_ROLL_STARTED:
                sendImpressions();
                return;
            case PRE_ROLL_1ST_QUARTILE:
                sendEvents("impression.firstQuartile", this.currentAdvert.trackingEvents);
                return;
            case PRE_ROLL_MIDPOINT:
                sendEvents("impression.midpoint", this.currentAdvert.trackingEvents);
                return;
            case PRE_ROLL_3RD_QUARTILE:
                sendEvents("impression.thirdQuartile", this.currentAdvert.trackingEvents);
                return;
            case PRE_ROLL_COMPLETE:
                sendEvents("impression.complete", this.currentAdvert.trackingEvents);
                return;
            case PRE_ROLL_STOPPED:
                this.app.removeListener(this);
                AimChromecast.getInstance().removeAudioEventListener(this);
                return;
            default:
                return;
        }
    }

    /**
     * Loader reports are told apart by class: a JSONArray means units to choose from, a String is
     * the chosen advert's audio file, and anything else, including null, plays no advert.
     */
    @Override // java.util.Observer
    public final void update(Observable observable, Object obj) {
        if (observable == this.loader) {
            // On every loader report, any playing stream or on-demand item is stopped first.
            if (this.app.isStreamingPlaying()) {
                this.app.stopPlayer();
            }
            if (this.app.isOnDemandPlaying()) {
                this.app.stopPlayback();
            }
            if (obj == null || obj.getClass() != JSONArray.class) {
                if (obj == null || obj.getClass() != String.class) {
                    // A null or unrecognised result still calls playOverrideFile, with null.
                    this.app.playOverrideFile(null);
                } else {
                    String str = (String) obj;
                    // Listeners are registered before playback starts so the pre-roll events of
                    // this file reach audioEventReceived.
                    this.app.addListener(this);
                    AimChromecast.getInstance().addAudioEventListener(this);
                    this.app.playOverrideFile(str);
                }
            } else {
                AimAdvert aimAdvert = null;
                AdvertLoader advertLoader = this.loader;
                if (advertLoader != null) {
                    // Units are scanned in list order and only preroll units count; the first
                    // advert that passes ends both loops.
                    for (AimAdvertAdUnit aimAdvertAdUnit : advertLoader.adUnits) {
                        if ("preroll".equals(aimAdvertAdUnit.type)) {
                            // Take the first advert allowed by its dates, time, days, minimum gap and daily limit, and record its display.
                            Iterator<AimAdvert> it = aimAdvertAdUnit.adverts.iterator();
                            while (it.hasNext()) {
                                AimAdvert next = it.next();
                                boolean z = true;
                                PreferenceStore preferenceStore = this.loader.displayStore;
                                try {
                                    // All checks share this timestamp; time is whole UTC days
                                    // since the epoch, e.g. 1700000000000 ms gives day 19675.
                                    Date date = new Date();
                                    // A stored -1 is treated as no record, for the count as well
                                    // as the last display time.
                                    long j = preferenceStore.getLong(next.id + "NoOfDisplaysToday");
                                    long time = date.getTime() / 86400000;
                                    // Start and end dates are read in UTC with the pattern
                                    // yyyy-MM-ddTHH:mm:ssZ; the advert is rejected before its
                                    // start or after its end.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.UK);
                                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("utc"));
                                    if (next.startDate != null && date.before(simpleDateFormat.parse(next.startDate))) {
                                        z = false;
                                    }
                                    if (next.endDate != null && date.after(simpleDateFormat.parse(next.endDate))) {
                                        z = false;
                                    }
                                    if (next.time != null && !AimAdvert.isWithinTimeWindow(next.time)) {
                                        z = false;
                                    }
                                    if (next.days != null) {
                                        String str2 = null;
                                        // Calendar.get(7) is DAY_OF_WEEK, 1 for Sunday to 7 for
                                        // Saturday, in the default time zone; days must contain
                                        // the matching three-letter name.
                                        switch (Calendar.getInstance().get(7)) {
                                            case 1:
                                                str2 = "sun";
                                                break;
                                            case 2:
                                                str2 = "mon";
                                                break;
                                            case 3:
                                                str2 = "tue";
                                                break;
                                            case 4:
                                                str2 = "wed";
                                                break;
                                            case 5:
                                                str2 = "thu";
                                                break;
                                            case 6:
                                                str2 = "fri";
                                                break;
                                            case 7:
                                                str2 = "sat";
                                                break;
                                        }
                                        if (!next.days.contains(str2)) {
                                            z = false;
                                        }
                                    }
                                    if (z) {
                                        try {
                                            // The gap is in seconds against the last display in
                                            // epoch seconds: with minimumAdGap 300 and a last
                                            // display at 1000, a check at 1200 rejects the advert
                                            // and one at 1300 allows it. An unparsable gap is
                                            // ignored.
                                            long parseLong = next.minimumAdGap != null ? Long.parseLong(next.minimumAdGap) : 0L;
                                            long j3 = preferenceStore.getLong(next.id + "LastDisplayTime");
                                            if (j3 != -1 && date.getTime() / 1000 < j3 + parseLong) {
                                                z = false;
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    if (z) {
                                        try {
                                            // With no dailyThrottle the limit is 100. Example:
                                            // limit 3, stored count 3 and a last display today
                                            // give j = 4, so the advert is rejected.
                                            int parseInt = next.dailyThrottle != null ? Integer.parseInt(next.dailyThrottle) : 100;
                                            // The count continues only if this advert's last
                                            // display was on this same UTC day, otherwise it
                                            // restarts at 1.
                                            long j4 = preferenceStore.getLong(next.id + "LastDisplayTime");
                                            if (j != -1 && j4 != -1 && j4 / 86400 == time) {
                                                j++;
                                            } else {
                                                j = 1;
                                            }
                                            if (j > parseInt) {
                                                z = false;
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    if (z) {
                                        // Only the chosen advert's record changes: last display in
                                        // epoch seconds, today's count and the current day number,
                                        // then committed.
                                        preferenceStore.putLong(new Date().getTime() / 1000, next.id + "LastDisplayTime");
                                        preferenceStore.putLong(j, next.id + "NoOfDisplaysToday");
                                        preferenceStore.putLong(time, "LastDisplayDay");
                                        preferenceStore.commit();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (z) {
                                    aimAdvert = next;
                                    break;
                                }
                            }
                            if (aimAdvert != null) {
                                break;
                            }
                        }
                    }
                }
                Objects.toString(aimAdvert);
                // With no eligible advert the current stream's id metadata is removed and
                // playOverrideFile gets null.
                if (aimAdvert == null) {
                    this.app.currentStream.metadata.remove("id");
                    this.app.playOverrideFile(null);
                } else {
                    this.currentAdvert = aimAdvert;
                    boolean z2 = aimAdvert.audioUrl != null;
                    if (z2) {
                        // The loader reports the fetched audio as a String later, so this object
                        // stays observing and onAdvertHandled waits for that second round.
                        this.loader.loadUrl(this.currentAdvert.audioUrl);
                        return;
                    } else if ((this.currentAdvert.imageUrl != null) || this.currentAdvert.companion != null) {
                        MainApplication mainApplication = this.app;
                        // Without a handler the delayed stop cannot be posted, so the advert is
                        // not shown and control falls through to the shared ending.
                        if (mainApplication != null && mainApplication.handler != null) {
                            sendImpressions();
                            // displayTime is whole seconds; 15 gives 15000 ms. A value that does
                            // not parse skips the delayed stop.
                            try {
                                int parseInt2 = Integer.parseInt(this.currentAdvert.displayTime);
                                mainApplication.handler.postDelayed(this.stopTask, parseInt2 * 1000);
                            } catch (NumberFormatException e) {
                            }
                            this.app.onAdvertHandled();
                            this.loader.deleteObserver(this);
                            return;
                        }
                    }
                }
            }
        }
        // Reached for non-JSON results and when no advert is chosen or it cannot be shown; ends
        // the advert step and stops observing.
        this.app.onAdvertHandled();
        this.loader.deleteObserver(this);
    }
}
