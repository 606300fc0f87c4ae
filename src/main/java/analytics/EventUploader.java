/*
 * Collects analytics events as XML fragments in a shared text buffer and sends the whole buffer as
 * one queue message. Each track method checks its own enable flag, writes an event element through
 * writeEventHeader and, for some types, writeDeviceInfo, then appends the result to eventBuffer.
 * trackAppStart must come first because it sets the app version and id used in every header. flush
 * does the sending: run calls it every 30 seconds on a background thread, and trackCrash and
 * trackAppStop call it directly. setEnabledEventTypes rewrites every enable flag when given a
 * non-null list.
 */
package analytics;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Xml;


import telephony.CarrierUtils;

import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.google.android.gms.internal.ads.AppLog;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import util.InstallationId;
import util.NetworkUtils;

import org.xmlpull.v1.XmlSerializer;

import queue.QueueClient;

/**
 * Buffers analytics events as XML and sends them to a message queue.
 */
public final class EventUploader implements Runnable {

  /**
   * Static, so all instances share one client, and each call of the two-argument constructor
   * replaces it.
   */
  public static QueueClient queueClient;

  /**
   * Set and started by AnalyticsManager.startUploader, where a null value means the sender thread
   * has not been launched.
   */
  public Thread worker;
  /**
   * Set true when run begins and tested before each cycle, and run keeps looping while it stays
   * true.
   */
  public boolean running = false;
  public String queueUrl = null;
  /**
   * Null for the no-argument constructor, so only an instance built with a context and queue URL
   * can buffer events. Appending through a null buffer throws inside the track methods' catch
   * blocks.
   */
  public StringBuffer eventBuffer = null;

  /**
   * Both stay null until trackAppStart stores them, and writeEventHeader writes them into every
   * event.
   */
  public String appVersion = null;
  public String appId = null;

  public Context context;

  /**
   * Formats to the millisecond with a numeric zone offset such as +0000, in the default time zone.
   */
  public SimpleDateFormat dateFormat;

  public String extraValue = null;

  /**
   * Set by AnalyticsManager.trackPodcastStart and read back when it writes the podcastUrl element.
   */
  public String podcastUrl = null;

  /**
   * The flags default to true for app start and stop, session, stream, podcast and advert events,
   * and to false for the rest, until setEnabledEventTypes rewrites them.
   */
  public boolean startEnabled = true;

  public boolean stopEnabled = true;

  public boolean sessionStartEnabled = true;
  public boolean sessionStopEnabled = true;
  public boolean streamStartEnabled = true;
  public boolean streamStopEnabled = true;
  public boolean streamErrorEnabled = true;

  public boolean podcastStartEnabled = true;
  public boolean podcastStopEnabled = true;

  public boolean advertDidAppearEnabled = true;
  public boolean advertClickEnabled = true;

  public boolean dataSourceErrorEnabled = false;

  public boolean crashEnabled = false;

  public boolean enterForegroundEnabled = false;
  public boolean enterBackgroundEnabled = false;

  public boolean pageDidAppearEnabled = false;
  public boolean pageWillDisappearEnabled = false;

  public boolean volumeUpEnabled = false;
  public boolean volumeDownEnabled = false;

  public EventUploader() {
  }

  /**
   * The only constructor that sets up the buffer, date format, queue URL and context. The URL is
   * the target of every message flush sends.
   */
  public EventUploader(final Context context, final String queueUrl) {

    eventBuffer = new StringBuffer();
    dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    this.queueUrl = queueUrl;
    queueClient = new QueueClient(5);

    this.context = context;

  }

  /**
   * Writes the fields common to every event.
   */

  public final void writeEventHeader(final XmlSerializer serializer, final String eventType, final String eventCategory) throws IllegalArgumentException,
      IllegalStateException, IOException {

    // Every event starts with this block in this fixed order, and device details and
    // event-specific elements follow inside the same event element.
    serializer.startTag("", "eventType");
    serializer.text(eventType);
    serializer.endTag("", "eventType");

    serializer.startTag("", "eventCategory");
    serializer.text(eventCategory);
    serializer.endTag("", "eventCategory");

    serializer.startTag("", "osName");
    serializer.text("Android");
    serializer.endTag("", "osName");

    serializer.startTag("", "appVersion");
    serializer.text(appVersion);
    serializer.endTag("", "appVersion");

    serializer.startTag("", "appId");
    serializer.text(appId);
    serializer.endTag("", "appId");

    serializer.startTag("", "time");
    // Formatted when the event is written, so time marks when it was recorded, not when it was
    // sent.
    serializer.text(dateFormat.format(new Date()));
    serializer.endTag("", "time");

    serializer.startTag("", "eventId");
    // A fresh random UUID per event keeps two events of the same type and millisecond apart.
    serializer.text(UUID.randomUUID().toString());
    serializer.endTag("", "eventId");

    serializer.startTag("", "deviceId");
    serializer.text(InstallationId.getInstallationId(context));
    serializer.endTag("", "deviceId");
  }

  /**
   * Adds a snapshot of device, locale, network and carrier state after the header. It is used for
   * app.start, app.stop, app.crash and podcast.start events and needs a non-null context.
   */
  public final void writeDeviceInfo(final XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {

    serializer.startTag("", "deviceManufacturer");
    serializer.text(Build.MANUFACTURER);
    serializer.endTag("", "deviceManufacturer");

    serializer.startTag("", "timezone");
    serializer.text(TimeZone.getDefault().getID());
    serializer.endTag("", "timezone");

    serializer.startTag("", "volume");
    final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // The cast comes before the division, so the ratio is a float. Music volume 7 of a maximum 15
    // gives 0.46666667, and a maximum of 0 gives NaN or Infinity rather than an exception.
    serializer.text("" + ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
    serializer.endTag("", "volume");

    serializer.startTag("", "networkType");
    // Any false result from isWifiConnected is reported as mobile.
    serializer.text(NetworkUtils.isWifiConnected(context) ? "wifi" : "mobile");
    serializer.endTag("", "networkType");

    serializer.startTag("", "carrierMobileCountryCode");
    final String mcc = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
    // Null values from the telephony service become empty elements, here and for the network code
    // below.
    serializer.text(mcc == null ? "" : mcc);
    serializer.endTag("", "carrierMobileCountryCode");

    serializer.startTag("", "carrierMobileNetworkCode");
    final String mnc = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
    serializer.text(mnc == null ? "" : mnc);
    serializer.endTag("", "carrierMobileNetworkCode");

    serializer.startTag("", "carrierName");
    serializer.text(CarrierUtils.getCarrierName(context));
    serializer.endTag("", "carrierName");

    serializer.startTag("", "localeCountry");
    serializer.text(Locale.getDefault().getCountry());
    serializer.endTag("", "localeCountry");

    serializer.startTag("", "deviceModel");
    serializer.text(Build.MODEL);
    serializer.endTag("", "deviceModel");

    serializer.startTag("", "localeLanguage");
    serializer.text(Locale.getDefault().getDisplayLanguage());
    serializer.endTag("", "localeLanguage");

    serializer.startTag("", "osVersion");
    serializer.text(NetworkUtils.getOsVersion());
    serializer.endTag("", "osVersion");

    // currently redundant
    serializer.startTag("", "carrierISOCountryCode");
    serializer.text(Locale.getDefault().getCountry());
    serializer.endTag("", "carrierISOCountryCode");

  }

  /**
   * Event handler methods
   */

  public final void trackAdvertDidAppear(final String advertId) {

    if (advertDidAppearEnabled) {

      final XmlSerializer serializer = Xml.newSerializer();
      final StringWriter writer = new StringWriter();
      try {

        // No startDocument call is made, so the fragment has no XML declaration and can be joined
        // with other fragments inside the root element that flush adds.
        serializer.setOutput(writer);

        serializer.startTag("", "event");

        writeEventHeader(serializer, "advert.didAppear", "advert");

        serializer.startTag("", "advertId");
        serializer.text(advertId);
        serializer.endTag("", "advertId");

        serializer.endTag("", "event");
        serializer.flush();

        // StringBuffer synchronizes this append on the buffer itself, the same lock flush takes to
        // snapshot and clear, so an event lands either in the current send or in the next one.
        eventBuffer.append(writer.toString());

      } catch (final Exception e) {
        // Any serializer or header failure is logged and the event is skipped. The append is the
        // last step, so nothing partial reaches the buffer.
        AppLog.error(e, new StringBuilder("Exception: "));
      }

    }

  }

  public final void trackAdvertClick(final String advertId) {

    if (advertClickEnabled) {

      final XmlSerializer serializer = Xml.newSerializer();
      final StringWriter writer = new StringWriter();
      try {

        serializer.setOutput(writer);

        serializer.startTag("", "event");

        writeEventHeader(serializer, "advert.click", "advert");

        serializer.startTag("", "advertId");
        serializer.text(advertId);
        serializer.endTag("", "advertId");

        serializer.endTag("", "event");
        serializer.flush();

        eventBuffer.append(writer.toString());

      } catch (final Exception e) {
        AppLog.error(e, new StringBuilder("Exception: "));
      }

    }

  }

  public final void trackCrash(final String crashDescription) {

    if (crashEnabled) {

      final XmlSerializer serializer = Xml.newSerializer();
      final StringWriter writer = new StringWriter();
      try {

        serializer.setOutput(writer);

        serializer.startTag("", "event");

        writeEventHeader(serializer, "app.crash", "app");

        writeDeviceInfo(serializer);

        serializer.startTag("", "appStartTimeForCrash");
        serializer.text(String.valueOf(System.currentTimeMillis()));
        serializer.endTag("", "appStartTimeForCrash");

        serializer.startTag("", "crashDescription");
        serializer.text(crashDescription);
        serializer.endTag("", "crashDescription");

        serializer.endTag("", "event");
        serializer.flush();

        eventBuffer.append(writer.toString());
        // Sends at once on the calling thread, together with any events already buffered, instead
        // of waiting up to 30 seconds for the worker.
        flush();

      } catch (final Exception e) {
        AppLog.error(e, new StringBuilder("Exception: "));
      }

    }

  }

  public final void trackEnterBackground() {

    if (enterBackgroundEnabled) {

      final XmlSerializer serializer = Xml.newSerializer();
      final StringWriter writer = new StringWriter();
      try {

        serializer.setOutput(writer);

        serializer.startTag("", "event");

        writeEventHeader(serializer, "app.enterBackground", "app");

        serializer.endTag("", "event");
        serializer.flush();

        eventBuffer.append(writer.toString());

      } catch (final Exception e) {
        AppLog.error(e, new StringBuilder("Exception: "));
      }

    }

  }

  public final void trackEnterForeground() {

    if (enterForegroundEnabled) {

      final XmlSerializer serializer = Xml.newSerializer();
      final StringWriter writer = new StringWriter();
      try {

        serializer.setOutput(writer);

        serializer.startTag("", "event");

        writeEventHeader(serializer, "app.enterForeground", "app");

        serializer.endTag("", "event");
        serializer.flush();

        eventBuffer.append(writer.toString());

      } catch (final Exception e) {
        AppLog.error(e, new StringBuilder("Exception: "));
      }

    }

  }

  public final void trackAppStart(final String appVersion, final String appId) {

    // Stored even when app.start is disabled, because every other event's header needs them.
    this.appVersion = appVersion;
    this.appId = appId;

    if (startEnabled) {

      final XmlSerializer serializer = Xml.newSerializer();
      final StringWriter writer = new StringWriter();
      try {

        serializer.setOutput(writer);

        serializer.startTag("", "event");

        writeEventHeader(serializer, "app.start", "app");

        writeDeviceInfo(serializer);

        serializer.endTag("", "event");
        serializer.flush();

        eventBuffer.append(writer.toString());

      } catch (final Exception e) {
        AppLog.error(e, new StringBuilder("Exception: "));
      }

    }

  }

  public final void trackAppStop() {

    if (stopEnabled) {

      final XmlSerializer serializer = Xml.newSerializer();
      final StringWriter writer = new StringWriter();
      try {

        serializer.setOutput(writer);

        serializer.startTag("", "event");

        writeEventHeader(serializer, "app.stop", "app");

        writeDeviceInfo(serializer);

        serializer.endTag("", "event");
        serializer.flush();

        eventBuffer.append(writer.toString());
        // Flushed at once as for a crash, so the stop event and everything buffered before it
        // leave on this thread.
        flush();

      } catch (final Exception e) {
        AppLog.error(e, new StringBuilder("Exception: "));
      }

    }

  }

  public final void trackDataSourceError(final String dataSourceId, final String errorDescription) {

    if (dataSourceErrorEnabled) {

      final XmlSerializer serializer = Xml.newSerializer();
      final StringWriter writer = new StringWriter();
      try {

        serializer.setOutput(writer);

        serializer.startTag("", "event");

        writeEventHeader(serializer, "dataSource.error", "dataSource");

        serializer.startTag("", "dataSourceId");
        serializer.text(dataSourceId);
        serializer.endTag("", "dataSourceId");

        serializer.startTag("", "url");
        serializer.text(dataSourceId);
        serializer.endTag("", "url");

        serializer.startTag("", "errorDescription");
        serializer.text(errorDescription);
        serializer.endTag("", "errorDescription");

        serializer.endTag("", "event");
        serializer.flush();

        eventBuffer.append(writer.toString());

      } catch (final Exception e) {
        AppLog.error(e, new StringBuilder("Exception: "));
      }

    }

  }

  /**
   * Enables each event type whose name appears in the given list.
   */

  public final void setEnabledEventTypes(final String enabledEventTypes) {

    AppLog.debug("ANA initEnabledEventTypes ()");

    // A null list leaves every flag at its current value.
    if (enabledEventTypes != null) {

      AppLog.debug("ANA enabledEventTypes: " + enabledEventTypes);

      // Matching is by substring of the whole list, so separators don't matter and a name inside a
      // longer one also matches. A list holding only app.startupFailure still turns on
      // startEnabled, and any type not found becomes false.
      startEnabled = enabledEventTypes.contains("app.start");
      stopEnabled = enabledEventTypes.contains("app.stop");
      crashEnabled = enabledEventTypes.contains("app.crash");

      final boolean appStartupFailureEnabled = enabledEventTypes.contains("app.startupFailure");

      sessionStartEnabled = enabledEventTypes.contains("session.start");
      sessionStopEnabled = enabledEventTypes.contains("session.stop");

      streamStartEnabled = enabledEventTypes.contains("stream.start");
      streamStopEnabled = enabledEventTypes.contains("stream.stop");
      streamErrorEnabled = enabledEventTypes.contains("stream.error");

      podcastStartEnabled = enabledEventTypes.contains("podcast.start");
      podcastStopEnabled = enabledEventTypes.contains("podcast.stop");

      final boolean configLoadFailureEnabled = enabledEventTypes.contains("config.loadFailure");

      dataSourceErrorEnabled = enabledEventTypes.contains("dataSource.error");

      advertDidAppearEnabled = enabledEventTypes.contains("advert.didAppear");
      advertClickEnabled = enabledEventTypes.contains("advert.click");
      final boolean advertPlayEnabled = enabledEventTypes.contains("advert.play");
      final boolean socialShareEnabled = enabledEventTypes.contains("social.share");

      enterForegroundEnabled = enabledEventTypes.contains("app.enterForeground");
      enterBackgroundEnabled = enabledEventTypes.contains("app.enterBackground");

      pageDidAppearEnabled = enabledEventTypes.contains("page.didAppear");
      pageWillDisappearEnabled = enabledEventTypes.contains("page.willDisappear");

      final boolean locationUpdateEnabled = enabledEventTypes.contains("location.update");

      volumeUpEnabled = enabledEventTypes.contains("volume.up");
      volumeDownEnabled = enabledEventTypes.contains("volume.down");

      final boolean buttonPress = enabledEventTypes.contains("button.press");

    }

  }

  public final void trackPageWillDisappear(final String pageId) {

    if (pageWillDisappearEnabled) {

      final XmlSerializer serializer = Xml.newSerializer();
      final StringWriter writer = new StringWriter();
      try {

        serializer.setOutput(writer);

        serializer.startTag("", "event");

        writeEventHeader(serializer, "page.willDisappear", "page");

        serializer.startTag("", "pageId");
        serializer.text(pageId);
        serializer.endTag("", "pageId");

        serializer.endTag("", "event");
        serializer.flush();

        eventBuffer.append(writer.toString());

      } catch (final Exception e) {
        AppLog.error(e, new StringBuilder("Exception: "));
      }

    }

  }

  public final void trackSessionStart() {

    if (sessionStartEnabled) {

      final XmlSerializer serializer = Xml.newSerializer();
      final StringWriter writer = new StringWriter();
      try {

        serializer.setOutput(writer);

        serializer.startTag("", "event");

        writeEventHeader(serializer, "session.start", "session");

        serializer.endTag("", "event");
        serializer.flush();

        eventBuffer.append(writer.toString());

      } catch (final Exception e) {
        AppLog.error(e, new StringBuilder("Exception: "));
      }

    }

  }

  public final void trackSessionStop(final String duration) {

    if (sessionStopEnabled) {

      final XmlSerializer serializer = Xml.newSerializer();
      final StringWriter writer = new StringWriter();
      try {

        serializer.setOutput(writer);

        serializer.startTag("", "event");

        writeEventHeader(serializer, "session.stop", "session");

        serializer.startTag("", "duration");
        // The duration is written exactly as the caller formatted it.
        serializer.text(duration);
        serializer.endTag("", "duration");

        serializer.endTag("", "event");
        serializer.flush();

        eventBuffer.append(writer.toString());

      } catch (final Exception e) {
        AppLog.error(e, new StringBuilder("Exception: "));
      }

    }

  }

  /**
   * Send an update request
   */

  public final void flush() {

    AppLog.debug("update()");

    final String bufferedEvents;
    // Snapshot and clear happen under the buffer's own monitor, the one StringBuffer.append also
    // holds, so no append can fall between reading and clearing.
    synchronized (eventBuffer) {
      bufferedEvents = eventBuffer.toString();
      // Clearing happens whether or not the send succeeds, so failed events are dropped, not
      // retried.
      eventBuffer.setLength(0);
    }
    // Buffered fragments are joined as they are inside one events root element with version
    // attribute 1. Two buffered events become one message holding both, and an empty buffer still
    // produces a message with an empty root.
    final String eventsString = "<events version=\"1\">" + bufferedEvents + "</events>";

    final SendMessageRequest sendMessageRequest = new SendMessageRequest(queueUrl, eventsString);

    try {

      AppLog.debug("ANA events [" + eventsString + "]");

      AppLog.debug("ANA Sending...");
      // Blocks the calling thread until the queue service answers or throws. run calls flush on
      // the worker, while trackCrash and trackAppStop call it on the caller's thread.
      queueClient.getClient().sendMessage(sendMessageRequest);

      AppLog.debug("ANA ...sent.");

    } catch (final Exception e) {
      AppLog.error("ANA Exception:" + e);
    }

  }

  // Sends any buffered events every 30 seconds while running.
  @Override
  public final void run() {

    running = true;

    while (running) {
      try {
        // The sleep comes first, so the first send happens about 30 seconds after start. An
        // interrupt only cuts the wait short, and the loop goes on.
        Thread.sleep(30 * 1000);
      } catch (final InterruptedException ie) {
      }
      // Skips the network call when nothing has been recorded since the last send.
      if (eventBuffer.length() > 0) {
        flush();
      }
    }

  }

}
