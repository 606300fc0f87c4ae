/*
 * Stand-in for ExoPlayer's extension-okhttp (com.google.android.exoplayer:extension-okhttp), which is
 * not served here: an HttpDataSource that makes its requests through an OkHttp Call.Factory, with the
 * members the player code calls (Factory(callFactory).setUserAgent(ua), createDataSource()).
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSource extends BaseDataSource {

    /** Makes OkHttpDataSources that share one call factory and user agent. */
    public static final class Factory implements DataSource.Factory {
        private final Call.Factory callFactory;
        @Nullable
        private String userAgent;

        public Factory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        public Factory setUserAgent(@Nullable String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        @Override
        public OkHttpDataSource createDataSource() {
            return new OkHttpDataSource(callFactory, userAgent);
        }
    }

    private final Call.Factory callFactory;
    @Nullable
    private final String userAgent;
    @Nullable
    private Response response;
    @Nullable
    private InputStream stream;
    @Nullable
    private DataSpec dataSpec;
    private long bytesRemaining;

    private OkHttpDataSource(Call.Factory callFactory, @Nullable String userAgent) {
        super(true);
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        transferInitializing(dataSpec);
        Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
        for (Map.Entry<String, String> header : dataSpec.httpRequestHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNSET) {
                range += (dataSpec.position + dataSpec.length - 1);
            }
            builder.header("Range", range);
        }
        Response response = callFactory.newCall(builder.build()).execute();
        this.response = response;
        if (!response.isSuccessful()) {
            int code = response.code();
            response.close();
            this.response = null;
            throw new HttpDataSource.InvalidResponseCodeException(code, null, null, response.headers().toMultimap(), dataSpec, new byte[0]);
        }
        stream = response.body().byteStream();
        long contentLength = response.body().contentLength();
        bytesRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : (contentLength >= 0 ? contentLength : C.LENGTH_UNSET);
        transferStarted(dataSpec);
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int toRead = bytesRemaining == C.LENGTH_UNSET ? length : (int) Math.min(length, bytesRemaining);
        int read = stream.read(buffer, offset, toRead);
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= read;
        }
        bytesTransferred(read);
        return read;
    }

    @Nullable
    @Override
    public Uri getUri() {
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return response == null ? super.getResponseHeaders() : response.headers().toMultimap();
    }

    @Override
    public void close() {
        if (response != null) {
            response.close();
            response = null;
            stream = null;
            if (dataSpec != null) {
                transferEnded();
            }
        }
    }
}
