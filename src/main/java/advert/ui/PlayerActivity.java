/*
 * Abstract base activity for player screens that keeps a play/stop button, a buffering indicator
 * and a volume seek bar in step with the shared application's player state and audio stream.
 * Subclasses set their content view, and then onPostCreate and onStart look the views up by id.
 * The activity observes a playback helper, two feeds, the cast singleton and a file downloader
 * only between onResume and onPause. State changes, network errors and download progress come
 * through update() and are applied on the UI thread. Analytics events are built as XML strings and
 * appended to the uploader's event buffer. Dialog callbacks either exit the app or open settings,
 * a browser or a store, then finish.
 */
package advert.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.analytics.AudioMode;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.StreamingApplication;

import analytics.AnalyticsManager;
import analytics.EventUploader;

import dialog.AlexaLinkFailureDialog;

import playout.PlayoutItem;
import playout.ProgrammeItem;

import util.FileDownloader;
import util.NetworkUtils;

import java.io.File;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlSerializer;

import uk.co.freeradio.R;

public abstract class PlayerActivity extends AppCompatActivity implements Observer, AlexaLinkFailureDialog.DialogListener {
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * Set true as the last step of onDestroy; update() and its posted UI runnable check it to drop
     * notifications that arrive after teardown.
     */
    public boolean destroyed = false;

    public MainApplication application = null;
    /**
     * Same object as this, set in onCreate and nulled in onDestroy; used as the Context for toasts
     * and the network check.
     */
    public PlayerActivity activity = null;
    /**
     * Used to add and later remove the application as a lifecycle observer; it is rebuilt on every
     * onResume.
     */
    public WeakReference<AppCompatActivity> activityRef;
    public Handler handler = new Handler();
    public ProgressDialog progressDialog;
    public FileDownloader downloader;
    /**
     * Stays 0 if the application has no audio manager in onCreate. It is the seek bar maximum and
     * the divisor for the fraction sent to analytics: volume 6 of max 15 gives 0.4.
     */
    public int maxVolume = 0;
    public int volume;
    public ImageButton playStopButton = null;
    /**
     * The icon fields are public and non-final, so a subclass can swap them before bindViews runs.
     */
    public int playIconRes = R.drawable.play_button;
    public int stopIconRes = R.drawable.stop_button;
    public int blankIconRes = R.drawable.blank_button;
    public int pauseIconRes = R.drawable.pause_button;
    public View bufferingView = null;
    /**
     * Applies each user drag at once to the music stream, but only on release records one
     * analytics event and persists the level.
     */
    public SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress calls from bindViews and onKeyUp also reach this callback with fromUser
            // false; skipping them stops a stored value being written back to the stream.
            if (fromUser) {

                volume = progress;
                // Flag 0 changes the level without showing the system volume UI.
                application.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // The previous stored level must be read before the put below overwrites it. Dragging
            // from 5 to 8 records volume up, and 8 to 5 records down. An unchanged level records
            // nothing but is still saved.
            int oldVolume = application.settings.getInt("volume");
            AnalyticsManager analytics = application.analytics;
            if (analytics != null && analytics.configured) {
                if (oldVolume < volume) {
                    application.analytics.trackVolumeUp((float)volume / maxVolume);
                } else if (oldVolume > volume) {
                    application.analytics.trackVolumeDown((float)volume / maxVolume);
                }
            }
            // Argument order here is value first, then key; commit writes the change right away.
            application.settings.putInt(volume, "volume");
            application.settings.commit();
        }
    };
    public SeekBar volumeBar = null;

    public Date startTime = null;
    public String pageName = null;

    // Method to release memory
    public static void releaseViews(View v) {
        if (v == null) return;
        if (v.getBackground() != null)
            v.getBackground().setCallback(null);
        if (v instanceof ViewGroup) {
            int i = 0;
            // Children are released before removeAllViews, while getChildCount still reports them.
            for (; i < ((ViewGroup) v).getChildCount(); i++) {
                releaseViews(((ViewGroup) v).getChildAt(i));
            }
            // Some ViewGroup types, such as AdapterView, throw UnsupportedOperationException from
            // removeAllViews; their children stay attached.
            try {
                ((ViewGroup) v).removeAllViews();
            } catch (UnsupportedOperationException ignored) {
            }
        }
    }

    @Override
    public final void onDialogDismiss(AlexaLinkFailureDialog dialog) {
        if (dialog.dialogName.equalsIgnoreCase("NoNetwork")) {
            application.exit();
            finish();
        } else if (dialog.dialogName.equalsIgnoreCase("ForceUpdateDialogFragment")) {
            application.cleanUp();
            finish();
        } else if (dialog.dialogName.equalsIgnoreCase("DisableDialogFragment")) {
            // Only a configured value starting with "http" is opened. A null value, or any other
            // value, skips the browser. A launch failure is ignored, and the app is cleaned up and
            // finished either way.
            String disableUrl = application.sharedSettings.getConfigValue("app", "disableAppUrl");
            if (disableUrl != null && disableUrl.startsWith("http")) {
                Uri theUrl = Uri.parse(disableUrl);
                Intent browser = new Intent(Intent.ACTION_VIEW, theUrl);
                try {
                    startActivity(browser);
                } catch (Exception ignored) {
                }
            }
            application.cleanUp();
            finish();
        }
    }

    @Override
    public final void onDialogAction(AlexaLinkFailureDialog dialog) {
        if (dialog.dialogName.equalsIgnoreCase("NoNetwork")) {
            // Opens wireless settings with request code 1234, then exits and finishes at once;
            // onActivityResult only passes the result to the superclass.
            startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 1234);
            application.exit();
            finish();
        } else if (dialog.dialogName.equalsIgnoreCase("ForceUpdateDialogFragment")) {
            Toast.makeText(activity, Build.MANUFACTURER, Toast.LENGTH_LONG).show();
            // Picks the store link by the manufacturer string. Both branches build the link from
            // this package name, so the store opens this app's own listing. A missing store app
            // shows a toast.
            if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
                String appPackage = activity.getPackageName();
                String url = "http://www.amazon.com/gp/mas/dl/android?p=" + appPackage;
                Uri theUrl = Uri.parse(url);
                Intent browser = new Intent(Intent.ACTION_VIEW, theUrl);
                try {
                    startActivity(browser);
                } catch (ActivityNotFoundException ignored) {
                    Toast.makeText(activity, "Couldn't launch the Amazon App Store", Toast.LENGTH_LONG).show();
                }
            } else {
                String appPackage = activity.getPackageName();
                String url = "market://details?id=" + appPackage;
                Uri theUrl = Uri.parse(url);
                Intent browser = new Intent(Intent.ACTION_VIEW, theUrl);
                try {
                    startActivity(browser);
                } catch (ActivityNotFoundException ignored) {
                    Toast.makeText(activity, "Couldn't launch the Google Play", Toast.LENGTH_LONG).show();
                }
            }
            // Runs whether or not the store opened, so the forced update always ends the current
            // session.
            application.cleanUp();
            finish();
        } else if (dialog.dialogName.equalsIgnoreCase("DisableDialogFragment")) {
            application.cleanUp();
            finish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MainApplication) getApplication();
        activity = this;
        activityRef = new WeakReference<>(this);
        // Registers the application for this activity's lifecycle events; onDestroy removes it
        // through activityRef.
        activityRef.get().getLifecycle().addObserver(application);
        // Makes the hardware volume keys adjust the music stream while this activity is in front,
        // which onKeyUp relies on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (application.audioManager != null) {
            maxVolume = application.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = application.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        // The subclass's simple name becomes the page id in analytics events.
        pageName = this.getClass().getSimpleName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        View lytRoot = findViewById(R.id.lytRoot);
        releaseViews(lytRoot);
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().getLifecycle().removeObserver(application);
        }

        application = null;
        activity = null;
        volumeBar = null;
        playStopButton = null;
        bufferingView = null;
        volumeListener = null;
        handler = null;

        destroyed = true;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (application != null && application.audioManager != null && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            volume = application.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            application.settings.putInt(volume, "volume");
            SharedPreferences.Editor editor = application.settings.editor;
            if (editor != null) {
                editor.apply();
            }
            if (volumeBar != null) {
                volumeBar.setProgress(volume);
                // The level is added to the accessibility description so screen readers announce
                // the number.
                volumeBar.setContentDescription(getString(R.string.talkback_volume_control) + " " + volume);
            }
            if (application.analytics != null && application.analytics.configured) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                    application.analytics.trackVolumeUp((float)volume / maxVolume);
                else
                    application.analytics.trackVolumeDown((float)volume / maxVolume);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu; subclasses override to add items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bop = false;

        int itemId = item.getItemId();
        if (itemId == R.id.option_exit) {
            bop = true;
            application.exit();
        }

        return bop;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (application.playbackHelper != null) {
            application.playbackHelper.deleteObserver(this);
        }
        if (application.firstFeed != null) {
            application.firstFeed.deleteObserver(this);
        }
        if (application.secondFeed != null) {
            application.secondFeed.deleteObserver(this);
        }
        AimChromecast.getInstance().deleteObserver(this);

        if (application.analytics != null && application.analytics.uploader != null)
            application.analytics.uploader.trackPageWillDisappear(pageName);
    }

    /**
     * Public with a View parameter, a signature that fits an XML onClick handler. It stops if the
     * local stream is playing, the cast is loading, the cast is connected and playing, or there is
     * no cast connection and a pre-roll is playing on the streaming binder. Otherwise it starts
     * playback.
     */
    public void onPlayStopButtonListener(View view) {

        if (application.isStreamingPlaying() || AimChromecast.getInstance().isLoading() ||
                (AimChromecast.getInstance().isConnected() && AimChromecast.getInstance().isPlaying()) ||
                (!AimChromecast.getInstance().isConnected() && application.streamingBinder != null && application.streamingBinder.preRollPlaying))
            stopPlayback();
        else
            startPlayback();
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        StreamingApplication.PlayerState state = application.playerState;
        if (bufferingView != null && playStopButton != null) {
            if (state == StreamingApplication.PlayerState.STOPPED || state == StreamingApplication.PlayerState.IDLE) {
                playStopButton.setImageResource(playIconRes);
                bufferingView.setVisibility(View.INVISIBLE);
            } else if (state == StreamingApplication.PlayerState.BUFFERING) {
                playStopButton.setImageResource(blankIconRes);
                bufferingView.setVisibility(View.VISIBLE);
            } else if (state == StreamingApplication.PlayerState.PLAYING) {
                playStopButton.setImageResource(stopIconRes);
                bufferingView.setVisibility(View.INVISIBLE);
            }
        }
        if (application.playbackHelper != null) {
            application.playbackHelper.addObserver(this);
        }
        if (application.firstFeed != null) {
            application.firstFeed.addObserver(this);
        }
        if (application.secondFeed != null) {
            application.secondFeed.addObserver(this);
        }
        AimChromecast.getInstance().addObserver(this);
        // Rebuilt here so the reference always points at this activity once it is resumed.
        activityRef = new WeakReference<>(this);

        // Queue a page.didAppear analytics event
        AnalyticsManager analytics = application.analytics;
        if (analytics != null) {
            EventUploader uploader = analytics.uploader;
            if (uploader != null && uploader.pageDidAppearEnabled) {
                // Builds one event element, with the uploader's header and a pageId set to
                // pageName. It is appended as text to the event buffer; if serialization fails,
                // the error is logged and the event dropped.
                XmlSerializer serializer = Xml.newSerializer();
                StringWriter writer = new StringWriter();
                try {
                    serializer.setOutput(writer);
                    serializer.startTag("", "event");
                    uploader.writeEventHeader(serializer, "page.didAppear", "page");
                    serializer.startTag("", "pageId");
                    serializer.text(pageName);
                    serializer.endTag("", "pageId");
                    serializer.endTag("", "event");
                    // Flushing writes the serializer's buffered output into the StringWriter
                    // before it is read.
                    serializer.flush();
                    uploader.eventBuffer.append(writer.toString());
                } catch (Exception e) {
                    AppLog.error(e, new StringBuilder("Exception: "));
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        startTime = new Date();
        if (application.analytics != null && application.analytics.configured) {
            String action = getPackageName();
        }

        bindViews();
    }

    @Override
    public final void onStop() {
        super.onStop();

        if (application != null && application.analytics != null && application.analytics.configured) {
            if (startTime != null) {
                Date now = new Date();
                long seconds = (now.getTime() - startTime.getTime()) / 1000;
                startTime = null;
            }
            AnalyticsManager analytics = application.analytics;
            try {
                if (analytics.enabled) {
                    analytics.uploader.trackPageWillDisappear(getClass().getSimpleName());
                }
            } catch (Exception e) {
                AppLog.error(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the UI change through runOnUiThread, so it can be called off the main thread. It shows
     * the blank icon and spinner at once, and the real state arrives later through update(). It
     * then asks the application to start the stream.
     */
    public final void startPlayback() {
        if (playStopButton != null && bufferingView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playStopButton.setImageResource(blankIconRes);
                    bufferingView.setVisibility(View.VISIBLE);
                }
            });
        }

        if (application != null) {
            application.sendStreamStart();
        }
    }

    /**
     * GONE also removes the indicator's layout space, unlike the INVISIBLE used by the
     * state-driven updates.
     */
    public final void stopPlayback() {
        if (playStopButton != null && bufferingView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playStopButton.setImageResource(playIconRes);
                    bufferingView.setVisibility(View.GONE);
                }
            });
        }

        if (application != null) {
            application.stopPlayer();
        }
    }

    @Override
    public void update(Observable o, Object obj) {
        if (application == null || isFinishing() || destroyed) return;

        if (o == application.firstFeed || o == application.secondFeed) {
            if (obj != null && obj.getClass() == Boolean.class) {
                boolean refresh = (Boolean) obj;
            }
            else if (obj != null && obj.getClass() == PlayoutItem.class) {
                PlayoutItem playoutItem = (PlayoutItem) obj;
            }
            else if (obj != null && obj.getClass() == ProgrammeItem.class) {
                ProgrammeItem progItem = (ProgrammeItem) obj;
            }
        } else if (o == application.playbackHelper) {
            // Compares exact classes, so only the state enum, or a plain Exception below, is
            // matched; subclasses fall through.
            if (obj != null && obj.getClass() == StreamingApplication.PlayerState.class) {
                final StreamingApplication.PlayerState newState = (StreamingApplication.PlayerState) obj;
				if (bufferingView != null && playStopButton != null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Checked again because the runnable can run after onDestroy has
                            // nulled these fields.
                            if (destroyed || playStopButton == null || bufferingView == null) return;

                            // PAUSED shares the play icon, so pressing the button from pause goes
                            // back through onPlayStopButtonListener.
                            if (newState == StreamingApplication.PlayerState.STOPPED
                                    || newState == StreamingApplication.PlayerState.IDLE
                                    || newState == StreamingApplication.PlayerState.PAUSED) {
                                AppLog.debug("Set Play Button");
                                playStopButton.setImageResource(playIconRes);
                                playStopButton.setContentDescription(getString(R.string.talkback_play_button));
                                bufferingView.setVisibility(View.INVISIBLE);
                            } else if (newState == StreamingApplication.PlayerState.BUFFERING) {
                                AppLog.debug("Set Buffering");
                                playStopButton.setImageResource(blankIconRes);
                                playStopButton.setContentDescription(getString(R.string.talkback_buffering_button));
                                bufferingView.setVisibility(View.VISIBLE);
                            } else if (newState == StreamingApplication.PlayerState.PLAYING || newState == StreamingApplication.PlayerState.PRE_ROLL_STARTED) {
                                if (application.isOnDemandPlaying()) {
                                    AppLog.debug("Set Pause Button");
                                    playStopButton.setImageResource(pauseIconRes);
                                    playStopButton.setContentDescription(getString(R.string.talkback_pause_button));
                                } else {
                                    AppLog.debug("Set Stop Button");
                                    playStopButton.setImageResource(stopIconRes);
                                    playStopButton.setContentDescription(getString(R.string.talkback_stop_button));
                                }
                                bufferingView.setVisibility(View.INVISIBLE);

                                // Stamps the first feed's serverTime with the streaming binder's
                                // start time, or 0 when there is no binder.
                                if (application != null && application.firstFeed != null)
                                    application.firstFeed.serverTime = (application.streamingBinder != null ? application.streamingBinder.getStartTime() : 0);
                            }
                        }
                    });
                }
            } else if (obj != null && obj.getClass() == Exception.class) {
                // Network error
                AnalyticsManager analytics = application.analytics;
                if (analytics != null && analytics.configured) {
                    // If a network connection is present, the failure is reported as a connection
                    // error; if not, as a dropout.
                    String networkErrorType = NetworkUtils.isConnected(activity)
                            ? "networkConnectionError" : "networkDropout";
                    if (analytics.enabled) {
                        EventUploader uploader = analytics.uploader;
                        String errorDescription = application.trackId;
                        AudioMode mode = analytics.audioMode;
                        // The stream.error event holds the header, device info, the uploader's
                        // extra value as streamName, the error type, the current track id as the
                        // description, and the audio mode.
                        if (uploader.streamErrorEnabled) {
                            XmlSerializer serializer = Xml.newSerializer();
                            StringWriter writer = new StringWriter();
                            try {
                                serializer.setOutput(writer);
                                serializer.startTag("", "event");
                                uploader.writeEventHeader(serializer, "stream.error", "stream");
                                uploader.writeDeviceInfo(serializer);
                                serializer.startTag("", "streamName");
                                serializer.text(uploader.extraValue);
                                serializer.endTag("", "streamName");
                                serializer.startTag("", "errorType");
                                serializer.text(networkErrorType);
                                serializer.endTag("", "errorType");
                                serializer.startTag("", "errorDescription");
                                serializer.text(errorDescription);
                                serializer.endTag("", "errorDescription");
                                serializer.startTag("", "mode");
                                serializer.text(mode.toString());
                                serializer.endTag("", "mode");
                                serializer.endTag("", "event");
                                serializer.flush();
                                uploader.eventBuffer.append(writer.toString());
                            } catch (Exception e) {
                                AppLog.error(e, new StringBuilder("Exception: "));
                            }
                        }
                    }
                }
            }
        } else if (o == downloader) {
            // Download callbacks are posted to the UI thread because they update the progress
            // dialog and may start an activity.
            runOnUiThread(new Runnable() {
                public void run() {
                    // An Integer is divided by 1024 using integer division, so 5000 shows as
                    // "Downloaded 4Kb".
                    if (obj.getClass() == Integer.class) {
                        Integer percent = (Integer) obj;
                        progressDialog.setMessage("Downloaded " + percent / 1024 + "Kb");
                    } else if (obj.getClass() == String.class) {
                        progressDialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String fileName = (String) obj;
                        String strName = fileName.substring(fileName.lastIndexOf('/') + 1);
                        String Path = getFilesDir() + "/" + strName;
                        intent.setDataAndType(FileProvider.getUriForFile(PlayerActivity.this, getPackageName() + ".updates", new File(Path)), "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                        // Close the current activity
                        PlayerActivity.this.finish();
                    } else {
                        // Any other value is treated as an Exception; it is logged and the dialog
                        // closed.
                        Exception e = (Exception) obj;
                        AppLog.error(e, new StringBuilder("Exception: "));
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Called from both onPostCreate and onStart. Views the layout lacks stay null, which turns off
     * the button, spinner and volume updates elsewhere. Only STOPPED, BUFFERING and PLAYING set an
     * icon here. The seek bar takes the maximum and level captured in onCreate or the last key
     * press. Every error, including NoSuchFieldError, is swallowed.
     */
    public final void bindViews() {
        try {
            playStopButton = findViewById(R.id.btnPlayerPlayStop);
            bufferingView = findViewById(R.id.prgBuffering);
            StreamingApplication.PlayerState state = application.playerState;
            if (bufferingView != null && playStopButton != null) {
                if (state == StreamingApplication.PlayerState.STOPPED) {
                    playStopButton.setImageResource(playIconRes);
                    bufferingView.setVisibility(View.GONE);
                } else if (state == StreamingApplication.PlayerState.BUFFERING) {
                    playStopButton.setImageResource(blankIconRes);
                    bufferingView.setVisibility(View.VISIBLE);
                } else if (state == StreamingApplication.PlayerState.PLAYING) {
                    playStopButton.setImageResource(stopIconRes);
                    bufferingView.setVisibility(View.GONE);
                }
            }
            volumeBar = findViewById(R.id.skVolume);
            if (volumeBar != null) {
                // The listener is attached before setProgress, but that programmatic change has
                // fromUser false and so is not written back.
                volumeBar.setOnSeekBarChangeListener(volumeListener);
                volumeBar.setMax(maxVolume);
                volumeBar.setProgress(volume);
                volumeBar.setContentDescription(getString(R.string.talkback_volume_control) + " " + volume);
            }
        } catch (NoSuchFieldError | Exception ignored) {
        }
    }

}
