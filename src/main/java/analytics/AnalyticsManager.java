/*
 * Gates analytics on a remote config flag and turns podcast and volume actions into XML events for
 * an EventUploader. configure reads the analytics section of the ConfigFeed, swaps in a configured
 * uploader when the flag is on, and then calls startUploader. startUploader records the app start
 * and launches the uploader's background sender thread. Each track method checks the enabled flag
 * and the uploader's flag for that event type, writes one XML event fragment and appends it to the
 * uploader's buffer, from which the sender thread later sends it.
 */
package analytics;

import android.content.Context;
import android.util.Xml;


import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.analytics.AudioMode;

import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;

import app.advert.ConfigFeed;

import util.NetworkUtils;

import org.xmlpull.v1.XmlSerializer;


public final class AnalyticsManager {

  public String lastUrl;
  /**
   * Stays false until configure sees the flag set, and every track method and startUploader check
   * it first. The uploader built at field initialization has no buffer, context or date format, so
   * writing through it would fail.
   */
  public boolean enabled = false;
  public EventUploader uploader = new EventUploader();
  public Date lastConfigured = null;
  public Date lastEventTime = null;
  public boolean configured;
  public AudioMode audioMode;
  public ConfigFeed config;
  public Context context;

  public AnalyticsManager(final Context context, final ConfigFeed feed) {

    new HashMap<>();
    configured = false;
    // Written into the mode element of podcast.start events, and it stays DEFAULT_MODE unless
    // other code changes this public field.
    audioMode = AudioMode.DEFAULT_MODE;
    config = feed;
    this.context = context;

  }

  public final void configure() {

    AppLog.debug("configureAnalytics()");

    try {

      final String aimAnalyticsEnabled = config.getConfigValue("analytics", "aimAnalyticsEnabled");

      AppLog.debug("Acme Analytics [acmeAnalyticsEnabled == " + aimAnalyticsEnabled + "]");

      // Tracking turns on only for a value equal to true, ignoring case. Null or any other text
      // leaves enabled false and keeps the placeholder uploader.
      if (aimAnalyticsEnabled != null)
        if (aimAnalyticsEnabled.equalsIgnoreCase("true")) {

          final String aimAnalyticsUrl = config.getConfigValue("analytics", "aimAnalyticsUrl");
          // Each enabling call builds a fresh uploader whose worker is null, so the startUploader
          // call that follows launches a sender thread for it.
          uploader = new EventUploader(context, aimAnalyticsUrl);
          enabled = true;

        }

      // Runs even when tracking stays off, and startUploader then does nothing.
      startUploader();

    } catch (final Exception e) {
      AppLog.error(e, new StringBuilder("Exception: "));
    }

  }

  public final void trackPodcastStart(final String url) {

    // Recorded before the enabled check, so the time updates even when tracking is off.
    lastEventTime = new Date();

    if (enabled) {

      final EventUploader eventUploader = uploader;
      final AudioMode mode = audioMode;
      // Stored on the uploader before its podcast.start flag is checked, so the URL is kept even
      // when that event type is disabled.
      eventUploader.podcastUrl = url;

      if (eventUploader.podcastStartEnabled) {

        // A new serializer and writer per event keep each fragment independent, and the uploader
        // helpers write into it, so the output order is header, device details, URL, mode.
        final XmlSerializer serializer = Xml.newSerializer();
        final StringWriter writer = new StringWriter();
        try {

          serializer.setOutput(writer);

          serializer.startTag("", "event");

          eventUploader.writeEventHeader(serializer, "podcast.start", "podcast");

          eventUploader.writeDeviceInfo(serializer);

          serializer.startTag("", "podcastUrl");
          serializer.text(eventUploader.podcastUrl);
          serializer.endTag("", "podcastUrl");

          serializer.startTag("", "mode");
          serializer.text(mode.toString());
          serializer.endTag("", "mode");

          serializer.endTag("", "event");
          serializer.flush();

          eventUploader.eventBuffer.append(writer.toString());

        } catch (final Exception e) {
          AppLog.error(e, new StringBuilder("Exception: "));
        }

      }

    }

  }

  // Sends the app start event and starts the background upload thread once.
  public final void startUploader() {

    try {

      if (enabled) {
        // Must run before the worker starts and before any other event, because it sets appVersion
        // and appId, which writeEventHeader writes into every later event.
        uploader.trackAppStart(
            NetworkUtils.getAppVersion(context, AnalyticsManager.class),
            context.getPackageName());
        final EventUploader eventUploader = uploader;
        // The null check stops repeated calls on the same uploader from starting a second sender
        // thread. The thread is a daemon, so it does not keep the process alive.
        if (eventUploader.worker == null) {
          (eventUploader.worker = new Thread(eventUploader)).setDaemon(true);
          eventUploader.worker.start();
        }
      }

    } catch (final Exception e) {
    }

  }

  public final void trackVolumeDown(final float volume) {

    if (enabled) {

      final EventUploader eventUploader = uploader;

      if (eventUploader.volumeDownEnabled) {

        final XmlSerializer serializer = Xml.newSerializer();
        final StringWriter writer = new StringWriter();
        try {

          serializer.setOutput(writer);

          serializer.startTag("", "event");

          // Unlike podcast.start, volume events carry only the common header and the caller's
          // volume, with no device details.
          eventUploader.writeEventHeader(serializer, "volume.down", "volume");

          serializer.startTag("", "volume");
          // Concatenation gives the float's Java string form, for example 0.5f becomes 0.5.
          serializer.text("" + volume);
          serializer.endTag("", "volume");

          serializer.endTag("", "event");
          serializer.flush();

          eventUploader.eventBuffer.append(writer.toString());

        } catch (final Exception e) {
          AppLog.error(e, new StringBuilder("Exception: "));
        }

      }

    }

  }

  public final void trackVolumeUp(final float volume) {

    if (enabled) {

      final EventUploader eventUploader = uploader;

      if (eventUploader.volumeUpEnabled) {

        final XmlSerializer serializer = Xml.newSerializer();
        final StringWriter writer = new StringWriter();
        try {

          serializer.setOutput(writer);

          serializer.startTag("", "event");

          eventUploader.writeEventHeader(serializer, "volume.up", "volume");

          serializer.startTag("", "volume");
          serializer.text("" + volume);
          serializer.endTag("", "volume");

          serializer.endTag("", "event");
          serializer.flush();

          eventUploader.eventBuffer.append(writer.toString());

        } catch (final Exception e) {
          AppLog.error(e, new StringBuilder("Exception: "));
        }

      }

    }

  }

}
