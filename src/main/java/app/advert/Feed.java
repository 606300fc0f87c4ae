/*
 * Fetches an HTTP resource with OkHttp, passes the body to an overridable parser, and reports
 * failures to Observers as the notification argument. loadFeed builds each request from
 * accumulated headers, optional basic auth and POST or PATCH data, caps the call with a scheduled
 * cancel, and serves files from the app files directory when the response is missing, unsuccessful
 * or 304. Cache files and Last-Modified values share one key, the normalized URL with the version
 * appended. startFeed runs the object on an UpdateThread that polls, retries and refetches at the
 * update interval until stopFeed or setUrl stops it.
 */
package app.advert;

import android.content.Context;
import android.net.Uri;

import com.renvolia.framework.controller.MainApplication;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okhttp3.Call;

import common.HostChoice;

import playout.HostSelector;
import playout.PreferenceStore;

import util.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okio.BufferedSink;
import okio.ByteString;
import okio.Okio;

import org.nustaq.serialization.FSTConfiguration;
import org.nustaq.serialization.FSTObjectInput;
import org.nustaq.serialization.FSTObjectOutput;
import org.xml.sax.InputSource;

/**
 * CacheResult is a type parameter for whatever object a subclass returns from getResultForCache
 * and gets back in onCachedResult; the deserialized copy is cast to it without a runtime check
 * because the parameter is erased.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Feed<CacheResult> extends Observable implements Runnable {

  private static final String TAG = "Feed";
  public static final int FEED_NO_UPDATE = -1;

  private static final int DEFAULT_CACHE_SIZE = 10 * 1024 * 1024;
  // Base client; buildClient derives per-load clients from it with newBuilder, so they share its
  // connection pool and dispatcher.
  private static final OkHttpClient staticClient = new OkHttpClient();
  private static final int DEFAULT_CONNECT_TIMEOUT_SECS = 10;
  private static final int DEFAULT_WRITE_TIMEOUT_SECS = 10;
  private static final int DEFAULT_READ_TIMEOUT_SECS = 10;
  private static final int DEFAULT_LOAD_TIMEOUT_SECS = 10;
  // Default for maxLoadErrors, the number of retries the update loop allows in one pass before
  // notifying observers of failure.
  private static final int MAX_LOAD_ERRORS = 2;
  public static FSTConfiguration conf = FSTConfiguration.createDefaultConfiguration();
  // Static Last-Modified store shared by every Feed, keyed by the normalized versioned URL; the
  // first setCache or setCacheResult call opens it.
  public static PreferenceStore modifiedDates = null;
  // Global pause flag: while true, every run loop idles unless that feed has backgroundUpdate set.
  public static boolean background = false;
  public static ConfigManager sharedSettingsManager = ConfigManager.getInstance();
  // Options
  private static String defaultUserAgent = null;
  private static boolean debugLogging = true;
  // One shared thread runs every CancelTask, so load timeouts for all feeds queue on it.
  private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
  private OkHttpClient client;
  // Parses the HTTP Date header format; kept per instance because SimpleDateFormat is not thread
  // safe.
  private SimpleDateFormat sdf =
      new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.UK);
  // Params
  public String url = null;
  private String basicAuthUsername = null;
  private String basicAuthPassword = null;
  // Headers persist across loads, so anything added here is sent on every later request until
  // removed or replaced.
  private Headers.Builder headersBuilder = new Headers.Builder();
  private RequestBody postData = null;
  private boolean patchRequest;
  // All timeouts are in milliseconds; timeoutLoad caps the whole call, while the others limit each
  // network phase.
  private int timeoutConnect = DEFAULT_CONNECT_TIMEOUT_SECS * 1000;
  private int timeoutWrite = DEFAULT_WRITE_TIMEOUT_SECS * 1000;
  private int timeoutRead = DEFAULT_READ_TIMEOUT_SECS * 1000;
  private int timeoutLoad = DEFAULT_LOAD_TIMEOUT_SECS * 1000;
  // State
  public boolean feedRunning = false;
  // Thread currently running this feed's loop, or null; stopFeed and setUrl clear it before
  // interrupting the thread.
  private UpdateThread updateThread;
  private boolean backgroundUpdate = false;
  private boolean paused = false;
  // Milliseconds between fetches; zero or negative makes run fetch once and stop.
  private int updateInterval = -1;
  private int maxLoadErrors = MAX_LOAD_ERRORS;
  // Failed loads in the current pass of run; reset after each full pass.
  private int errorCount = 0;
  private String httpResponseDate;
  // Device clock minus server clock in milliseconds, taken from the last Date header; 0 if parsing
  // failed.
  private int httpServerOffset = 0;
  private boolean loaded = false;
  // Cache
  private boolean cache = false;
  // When set, a serialized parse result is cached instead of the raw body.
  private boolean cacheResult = false;
  private int cacheSize = DEFAULT_CACHE_SIZE;
  private boolean useIfModifiedSinceHeader = true;
  private String hostType = null;
  public DocumentBuilder builder = null;
  public Context context = null;
  private ArrayList<Interceptor> interceptors = new ArrayList<>();
  // Guard checked by parse; while it is true, further parse calls are dropped.
  public boolean parsing = false;
  private int version;

  // Builds a namespace-aware XML parser for subclasses; if configuration fails, builder stays
  // null.
  public Feed() {
    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    try {
      builder = factory.newDocumentBuilder();
    } catch (ParserConfigurationException ignored) {
    }
    // setContentType is overridable and runs during construction, before subclass fields are
    // initialized, so overrides should touch only Feed's own state, such as the header builder.
    setContentType();
  }

  // Rebuilt on every load so that timeout and interceptor changes made since the last load take
  // effect.
  private OkHttpClient buildClient() {
    final OkHttpClient.Builder builder = staticClient.newBuilder();

    builder.readTimeout(timeoutRead, TimeUnit.MILLISECONDS);
    builder.writeTimeout(timeoutWrite, TimeUnit.MILLISECONDS);
    builder.connectTimeout(timeoutConnect, TimeUnit.MILLISECONDS);

    for (final Interceptor interceptor : interceptors) {
      builder.addInterceptor(interceptor);
    }

    return builder.build();
  }

  private synchronized void clearErrorCount() {
    errorCount = 0;
  }

  private String getFilenameFromUrl(final String url) {
    String filename = "temp.cache";
    try {
      filename = URLEncoder.encode(url, "UTF-8");
    } catch (Exception ignored) {
    }
    return filename;
  }

  public static OkHttpClient getOkHttpClient() {
    return staticClient;
  }

  // Called only for successful non-304 responses. Records the server clock offset, then parses the
  // body either straight from the network or through a cache file, and stores Last-Modified only
  // once a cache file has been written.
  private void handleResponse(final Response response) throws Exception {
    loaded = true;

    try {
      /**
       * Get the HTTP date header from the server response and convert it into a date object
       * This allows us to compare it against the time on the device and calculate the offset
       * later we can subtract the device time to get the server time
       */
      if ((httpResponseDate = response.header("Date")) != null) {
        final Calendar serverCal = new GregorianCalendar();
        serverCal.setTime(sdf.parse(httpResponseDate));
        final Date d = new Date();
        // Example: a device time of 12:00:05 and a Date header of 12:00:00 give httpServerOffset
        // 5000.
        httpServerOffset = (int) (d.getTime() - serverCal.getTimeInMillis());
      }
    } catch (Exception e) {
      httpServerOffset = 0;
    }

    final String cacheName = NetworkUtils.normalizeUrl(getVersionedUrl());

    if (cache && context != null) {
      // Result mode parses from the network stream, then serializes what getResultForCache
      // returns; a null result writes nothing and keeps the old Last-Modified.
      if (cacheResult) {
        final File cacheFile = new File(context.getFilesDir(), getFilenameFromUrl(cacheName) + "result");
        final InputStream is = response.body().byteStream();
        parse(is);
        is.close();

        final CacheResult result = getResultForCache();
        if (result == null) return;

        try {
          FileOutputStream cacheStream = new FileOutputStream(cacheFile);
          BufferedOutputStream buffStream = new BufferedOutputStream(cacheStream);
          FSTObjectOutput objectOutputStream = new FSTObjectOutput(buffStream, FSTConfiguration.getDefaultConfiguration());
          objectOutputStream.writeObject(result);
          objectOutputStream.close();

          // Saved only after the cache file, so If-Modified-Since is never sent for content that
          // was not cached.
          final String lastModified = response.header("Last-Modified");
          if (modifiedDates != null && lastModified != null) {
            modifiedDates.putString(cacheName, lastModified);
            modifiedDates.commit();
          }

        } catch (IOException e) {
          e.printStackTrace();
        }
      } else {
        final File cacheFile = new File(context.getFilesDir(), getFilenameFromUrl(cacheName));

        try {
          // Raw mode copies the whole body to disk first and then parses the saved file, so the
          // same bytes can be reused after a later 304.
          final BufferedSink sink = Okio.buffer(Okio.sink(cacheFile));
          sink.writeAll(response.body().source());
          sink.close();

          if (debugLogging) {
            getFilenameFromUrl(cacheName);
          }

          parse(new FileInputStream(cacheFile));

          final String lastModified = response.header("Last-Modified");
          if (modifiedDates != null && lastModified != null) {
            modifiedDates.putString(cacheName, lastModified);
            modifiedDates.commit();
          }

        } catch (IOException e) {
          e.getMessage();
          e.printStackTrace();
          // If writing the file fails, parsing falls back to the response stream.
          final InputStream is = response.body().byteStream();
          parse(is);
          is.close();
        }
      }
    } else {
      final InputStream is = response.body().byteStream();
      parse(is);
      is.close();
    }
  }

  // Returns the count before incrementing, so with maxLoadErrors 2 the loop retries at counts 0
  // and 1 and reports failure on the third failed load.
  private synchronized int incrementErrorCount() {
    return errorCount++;
  }

  private void logException(final Throwable e) {
    if (e != null) {
      e.printStackTrace();
      try {
        // Reports the feed URL and message to analytics; any failure while reporting is ignored,
        // so logging never throws.
        MainApplication.instance.analytics.uploader.trackDataSourceError(url, e.getMessage());
      } catch (Exception ignored) {
      }
    }
  }

  // Runs parseData only while no parse is in progress; exceptions from parseData go to observers
  // as the notification argument instead of propagating.
  private void parse(final InputStream is) {
    if (!parsing) {
      try {
        parsing = true;
        parseData(is);
        parsing = false;
      } catch (Exception e) {
        parsing = false;
        setChanged();
        notifyObservers(e);
      }
    }
  }

  public static void setDebugLogging(boolean debugLogging) {
    Feed.debugLogging = debugLogging;
  }

  public static void setDefaultUserAgent(final String userAgent) {
    defaultUserAgent = userAgent;
  }

  // Appends rather than replaces, so a repeated key produces repeated headers; use replaceHeader
  // for a single value.
  public void addHeader(final String key, final String value) {
    headersBuilder.add(key, value);
  }

  public void addInterceptor(final Interceptor interceptor) {
    if (interceptor == null) return;
    interceptors.add(interceptor);
  }

  // Deletes both the serialized result file and the raw body file for the current key; context
  // must already be set, and the stored Last-Modified is left in place.
  public void clearCache() {
    final String cacheName = NetworkUtils.normalizeUrl(getVersionedUrl());
    File cacheFile =
        new File(context.getFilesDir(), getFilenameFromUrl(cacheName) + "result");
    if (cacheFile.exists()) {
      cacheFile.delete();
    }
    cacheFile =
        new File(context.getFilesDir(), getFilenameFromUrl(cacheName));
    if (cacheFile.exists()) {
      cacheFile.delete();
    }
  }

  public void clearPostData() {
    postData = null;
  }

  public int getCacheSize() {
    return cacheSize;
  }

  public int getConnectTimeout() {
    return timeoutConnect;
  }

  public int getHttpServerOffset() {
    return httpServerOffset;
  }

  public String getLastModified() {
    if (modifiedDates == null) return null;
    return modifiedDates.getString(NetworkUtils.normalizeUrl(getVersionedUrl()));
  }

  public int getLoadTimeout() {
    return timeoutLoad;
  }

  // Only the raw body file is considered here; a cached serialized result is never returned.
  public String getPathFromCache() {
    final String cacheName = NetworkUtils.normalizeUrl(getVersionedUrl());

    if (cache && context != null) {
      final File cacheFile = new File(context.getFilesDir(), getFilenameFromUrl(cacheName));
      if (cacheFile.exists()) {
        return cacheFile.getAbsolutePath();
      }
    }
    return null;
  }

  public String getPostData() {
    if (postData != null) {
      return postData.toString();
    }
    return null;
  }

  public int getReadTimeout() {
    return timeoutRead;
  }

  public String getResponseDate() {
    return httpResponseDate;
  }

  // The \\A delimiter makes Scanner return the whole stream as one token; an empty stream or any
  // error yields an empty string, and errors are logged.
  public String getTextFromStream(final InputStream is) {
    String text = new String("");
    try {
      //noinspection resource
      Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
      text = s.hasNext() ? s.next() : "";
    } catch (OutOfMemoryError e) {
      logException(e);
    } catch (Exception e) {
      logException(e);
    }
    return text;
  }

  // Converts stored milliseconds to seconds; the default of -1 ms reads back as 0.
  public int getUpdateInterval() {
    return updateInterval / 1000;
  }

  public String getUriFromCache() {
    final String cacheName = NetworkUtils.normalizeUrl(getVersionedUrl());
    if (debugLogging)  getUrl();
    if (debugLogging) getVersionedUrl();

    if (cache && context != null) {
      final File cacheFile = new File(context.getFilesDir(), getFilenameFromUrl(cacheName));
      if (cacheFile.exists()) {
        return Uri.fromFile(cacheFile).toString();
      }
    }
    return null;
  }

  public String getUrl() {
    return url;
  }

  public int getVersion() {
    return version;
  }

  public String getVersionedUrl() {
    return url + getVersion();
  }

  public int getWriteTimeout() {
    return timeoutWrite;
  }

  public boolean hasDataLoaded() {
    return loaded;
  }

  public boolean isPatchRequest() {
    return patchRequest;
  }

  public boolean isUseIfModifiedSinceHeader() {
    return useIfModifiedSinceHeader;
  }

  // Swallows exceptions from loadFeed and returns loaded; if loadFeed throws before reassigning
  // it, the previous value is returned.
  public boolean load() {
    try {
      loadFeed();
    } catch (Exception e) {
      e.getMessage();
    }
    return loaded;
  }

  // Performs one fetch synchronously on the calling thread, then either parses the new body or
  // falls back to loadFromCache.
  public void loadFeed() throws Exception {
    client = buildClient();
    final String cacheName = NetworkUtils.normalizeUrl(getVersionedUrl());

    // If-Modified-Since is added only when a date is stored and some local copy exists to serve a
    // 304; otherwise the server has to send the full body.
    if (useIfModifiedSinceHeader && modifiedDates != null
        && cache
        && modifiedDates.contains(cacheName)) {
      final File cacheFile = new File(context.getFilesDir(), getFilenameFromUrl(cacheName));
      final File cacheResultFile =
          new File(context.getFilesDir(), getFilenameFromUrl(cacheName) + "result");
      if ((cache && cacheFile.exists()) ||
          (cacheResult && cacheResultFile.exists()) ||
          bundledFileExists(modifiedDates.getString(cacheName))) {
        replaceHeader("If-Modified-Since",
            modifiedDates.getString(cacheName));
      }
    }

    // Headers accumulate in the builder across loads, so only add the User-Agent once. Note
    // Authorization is replaced on every call.
    if (defaultUserAgent != null && headersBuilder.get("User-Agent") == null) {
      headersBuilder.add("User-Agent", defaultUserAgent);
    }

    // Basic auth: user a with password b encodes a:b as Basic YTpi; both values must be non-null.
    if (basicAuthUsername != null && basicAuthPassword != null) {
      final Charset charset = StandardCharsets.ISO_8859_1;
      final String s = basicAuthUsername + ":" + basicAuthPassword;
      ByteString.Companion companion = ByteString.Companion;
      final String encoded = companion.encodeString(s, charset).base64();
      final String authorization = "Basic " + encoded;
      replaceHeader("Authorization", authorization);
    }

    final Request.Builder requestBuilder = new Request.Builder();

    requestBuilder.url(url);
    requestBuilder.headers(headersBuilder.build());

    // Without post data, the request is a GET.
    if (postData != null) {
      if (isPatchRequest()) {
        requestBuilder.method("PATCH", postData);
      } else {
        requestBuilder.post(postData);
      }
    }

    final Request request = requestBuilder.build();
    Response response = null;
    ResponseBody body = null;
    final long start = new Date().getTime();

    try {
      final Call call = client.newCall(request);

      // Cancels the call after timeoutLoad ms, whatever phase it is in. A cancelled execute
      // throws, the catch below logs it, and response stays null, so the cache is used.
      executor.schedule(new CancelTask(call), timeoutLoad, TimeUnit.MILLISECONDS);

      response = call.execute();
      body = response.body();
      final long elapsed = new Date().getTime() - start;

      if (hostType != null) {
        if (response.isSuccessful() || response.code() == 304) {
          // A 304 is not isSuccessful, so it is checked here explicitly and recorded as a
          // response time.
          HostSelector.getInstance().markResponseTime(elapsed, hostType, url);
        } else if (response.code() >= 500) {
          HostSelector.getInstance().markError(hostType, url);
        }
      }
    } catch (VerifyError err) {
      logException(err);
      loaded = false;
      return;
    } catch (Exception e) {
      e.getMessage();
      logException(e);
    }

    // onResponseCode sees every received code before the body is handled.
    if (response != null) {
      onResponseCode(response.code());
    }

    // Every path passes the headers to handleHeaders; only a successful non-304 response is
    // parsed, and every other outcome serves the cached copy.
    if (response != null && body != null) {
      if (response.code() == 304) {
        handleHeaders(response.headers());
        body.close();
        loaded = loadFromCache();
      } else if (!response.isSuccessful()) {
        handleHeaders(response.headers());
        loaded = loadFromCache();
        body.close();
      } else {
        handleHeaders(response.headers());
        handleResponse(response);
        body.close();
      }
    } else {
      loaded = loadFromCache();
    }
  }

  // Subclass hook reporting whether a bundled copy exists for the given Last-Modified value; it
  // returns false by default, so the bundled fallback is off.
  public boolean bundledFileExists(String lastModified) {
    return false;
  }

  public boolean loadFromCache() {
    return loadFromCache(cache, cacheResult);
  }

  // Tries the serialized result (only when cacheResult is set), then the raw body file, then a
  // bundled resource; each failure, and the absence of all three, calls handleError(404) and
  // returns false.
  public boolean loadFromCache(final boolean cache, final boolean cacheResult) {
    if (cache && context != null) {
      final String cacheName = NetworkUtils.normalizeUrl(getVersionedUrl());
      final File cacheFile = new File(context.getFilesDir(),
          getFilenameFromUrl(cacheName) + "result");

      if (cacheResult && cacheFile.exists()) {
        try {
          final FileInputStream cacheStream = new FileInputStream(cacheFile);
          final BufferedInputStream buffStream = new BufferedInputStream(cacheStream);
          final FSTObjectInput objectInputStream = new FSTObjectInput(buffStream);
          final CacheResult cacheRes = (CacheResult) objectInputStream.readObject();
          objectInputStream.close();
          onCachedResult(cacheRes);
          return true;
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
          e.getMessage();
          logException(e);
          handleError(404);
          return false;
        }
      }

      final File cachedFile = new File(context.getFilesDir(), getFilenameFromUrl(cacheName));

      if (cachedFile.exists()) {
        try {
          // parse catches its own exceptions, so true means the file was opened and handed to
          // parse, not that parsing succeeded; this catch covers failing to open it.
          parse(new FileInputStream(cachedFile));
          return true;
        } catch (Exception e) {
          e.getMessage();
          handleError(404);
          return false;
        }
      }

      if (bundledFileExists(getLastModified())) {
        try {
          loadFromResource();
          return true;
        } catch (Exception e) {
          e.printStackTrace();
          handleError(404);
          return false;
        }
      }

      handleError(404);
      return false;
    }
    handleError(404);
    return false;
  }

  // Throws by default, so a subclass that returns true from bundledFileExists must also override
  // this.
  public void loadFromResource() throws Exception {
    throw new Exception("No implementation for loading from resource");
  }

  // Parses a raw resource on a new thread and returns at once; results arrive through the parse
  // hooks or observers.
  public void loadFromResource(final Context context, final int id) {
    if (context == null) return;

    new Thread(new Runnable() {
      @Override
      public void run() {
        parse(context.getResources().openRawResource(id));
      }
    }).start();
  }

  // Like loadFromResource, but parses on the calling thread; a null stream reports 404.
  public void loadFromResourceSingleThread(final Context context, final int id) {
    if (context == null) return;
    InputStream is = context.getResources().openRawResource(id);
    if (is != null) {
      parse(is);
    } else {
      handleError(404);
    }
  }

  // Subclass hook that receives the body; the default ignores it.
  public void parseData(final InputSource d) {
  }

  public void parseData(final InputStream is) {
    parseData(new InputSource(is));
  }

  public void removeHeader(final String header) {
    headersBuilder.removeAll(header);
  }

  // A null value just removes every header with that key.
  public void replaceHeader(final String key, final String value) {
    headersBuilder.removeAll(key);

    if (value != null) {
      addHeader(key, value);
    }
  }

  // Must run on an UpdateThread, because each loop check casts the current thread; on any other
  // thread it throws ClassCastException.
  @Override
  public void run() {
    feedRunning = true;

    while (feedRunning && !Thread.interrupted() && !((UpdateThread) Thread.currentThread())
        .stopRequested) {

      // Idles while paused, globally backgrounded or unobserved, rechecking every 2.5 s;
      // backgroundUpdate overrides all three.
      if (!backgroundUpdate && (paused || background || countObservers() == 0)) {
        try {
          Thread.sleep(2500);
        } catch (final InterruptedException e) {
          if (feedRunning) {
            Thread.interrupted(); // Clears interrupted status!
            continue;
          }
          return;
        }
        continue;
      }

      if (url != null) {
        boolean loaded = false;

        try {
          loaded = load();
        } catch (Exception e) {
          e.getMessage();
        }

        if (!loaded) {
          // Retries after 1 s without clearing errorCount, since continue skips clearErrorCount.
          if (incrementErrorCount() < maxLoadErrors) {
            try {
              Thread.sleep(1000);
            } catch (final InterruptedException eee) {
              if (feedRunning) {
                Thread.interrupted(); // Clears interrupted status!
                continue;
              }
              return;
            }
            continue;
          } else {
            // Once the retries are used up, observers get a failure notice and the loop waits for
            // the next interval.
            setChanged();
            final Exception err = new Exception("Failed to open feed");
            logException(err);
            notifyObservers(err);
          }
        }
      } else {
        // With no URL, every pass reports failure.
        setChanged();
        final Exception err = new Exception("Failed to open feed");
        logException(err);
        notifyObservers(err);
      }

      if (updateInterval > 0) {
        try {
          Thread.sleep(updateInterval);
        } catch (final InterruptedException e) {
          // An interrupt from stopFeed or setUrl has already cleared feedRunning, so the thread
          // exits; other interrupts just cut the wait short.
          if (!feedRunning) {
            return;
          }
          Thread.interrupted(); // Clears interrupted status!
        }
      } else {
        // A zero or negative interval means fetch once and let the thread end.
        feedRunning = false;
      }

      clearErrorCount();
    }
  }

  // When true, the feed keeps fetching while paused, backgrounded or without observers.
  public void setBackgroundUpdate(final boolean bg) {
    backgroundUpdate = bg;
  }

  // Sets the context used for cache files; the first call by any feed opens the shared
  // Last-Modified store.
  public void setCache(final Context ctx, final boolean c) {
    context = ctx;
    cache = c;
    if (modifiedDates == null) {
      modifiedDates = new PreferenceStore();
      modifiedDates.open(context, "ModifiedDates");
    }
  }

  // Enables raw and result caching together, because the result path is taken only when cache is
  // also set.
  public void setCacheResult(final Context ctx, final boolean c) {
    context = ctx;
    cache = c;
    cacheResult = c;
    if (modifiedDates == null) {
      modifiedDates = new PreferenceStore();
      modifiedDates.open(context, "ModifiedDates");
    }
  }

  public void setCacheSize(final int cs) {
    cacheSize = cs;
  }

  public void setConnectTimeout(int timeout) {
    timeoutConnect = timeout;
  }

  public void setContentType() {
    addHeader("Accept", "*/*");
    addHeader("Content-type", "*/*");
  }

  // Only stored here; loadFeed builds the Authorization header on each load when both values are
  // non-null.
  public void setHTTPAuthorization(final String username, final String password) {
    basicAuthUsername = username;
    basicAuthPassword = password;
  }

  // Appends like addHeader, so it does not overwrite an existing value.
  public void setHeader(final String key, String value) {
    headersBuilder.add(key, value);
  }

  public void setHostType(String hostType) {
    this.hostType = hostType;
  }

  // Stores lm under the key loadFeed checks, so the next load sends it as If-Modified-Since if a
  // local copy exists.
  public void setLastModified(final String lm) {
    if (modifiedDates == null) return;
    modifiedDates.putString(NetworkUtils.normalizeUrl(getVersionedUrl()), lm);
    modifiedDates.commit();
  }

  public void setLoadTimeout(int timeout) {
    timeoutLoad = timeout;
  }

  // Number of retries per pass; see incrementErrorCount for how the count is compared.
  public void setMaxLoadErrors(final int maxErrors) {
    maxLoadErrors = maxErrors;
  }

  public void setPatchRequest(boolean patchRequest) {
    this.patchRequest = patchRequest;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  public void setPostData(final RequestBody data) {
    postData = data;
  }

  public void setPostData(final String data) {
    // OkHttp matches header names case-insensitively, so this finds the Content-type set by
    // setContentType unless it has been changed.
    final String contentType = headersBuilder.get("Content-Type");
    if (contentType != null) {
      postData = RequestBody.create(MediaType.parse(contentType), data);
    } else {
      postData = RequestBody.create(MediaType.parse("text/plain"), data);
    }
  }

  public void setReadTimeout(int timeout) {
    timeoutRead = timeout;
  }

  // Takes seconds and stores milliseconds: 30 becomes 30000.
  public void setUpdateInterval(final int interval) {
    updateInterval = interval * 1000;
  }

  public void setUrl(String u) {
    if (hostType != null) {
      try {
        final URL url = new URL(u);
        final HostChoice hostChoice = HostSelector.getInstance().selectHost(hostType);
        if (hostChoice != null) {
          final URL updatedUrl =
              new URL(url.getProtocol(), (String) hostChoice.host, url.getPort(), url.getFile());
          setReadTimeout(hostChoice.timeout * 1000);
          setConnectTimeout(hostChoice.timeout * 1000);
          u = updatedUrl.toString();
        }
      } catch (final Exception e) {
        logException(e);
      }
    }

    this.url = u;
    // Changing the URL stops any running update thread; startFeed must be called again to resume.
    final UpdateThread thread = updateThread;
    if (thread != null) {
      feedRunning = false;
      thread.stopRequested = true;
      updateThread = null;
      thread.interrupt();
    }
  }

  public void setUseIfModifiedSinceHeader(boolean useIfModifiedSinceHeader) {
    this.useIfModifiedSinceHeader = useIfModifiedSinceHeader;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public void setWriteTimeout(int timeout) {
    timeoutWrite = timeout;
  }

  // Receives 404 from every failed cache load; empty by default.
  public void handleError(int code) {
  }

  public void handleHeaders(Headers headers) {
  }

  public void onCachedResult(CacheResult result) {
  }

  public void onResponseCode(int code) {

  }

  // Returns the object to serialize in result-cache mode; null skips writing the cache.
  public CacheResult getResultForCache() {
    return null;
  }

  // Does nothing while a thread exists; the daemon flag keeps the loop from holding the process
  // open.
  public synchronized void startFeed() {
    if (updateThread == null) {
      updateThread = new UpdateThread(this);
      updateThread.setDaemon(true);
      updateThread.start();
    }
  }

  // Clears the reference before interrupting, so startFeed can start a fresh thread immediately;
  // the old thread exits on stopRequested or feedRunning.
  public synchronized void stopFeed() {
    final UpdateThread thread = updateThread;
    if (thread != null) {
      feedRunning = false;
      thread.stopRequested = true;
      updateThread = null;
      thread.interrupt();
    }
  }

  // The thread type run requires; the per-thread stopRequested flag stops a replaced thread even
  // after a new thread sets the shared feedRunning back to true.
  public final class UpdateThread extends Thread {
    public boolean stopRequested = false;

    public UpdateThread(final Runnable r) {
      super(r);
    }
  }
}
