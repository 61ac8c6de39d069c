// Stand-in for ExoPlayer's OkHttp extension (com.google.android.exoplayer:extension-okhttp), which Maven
// Central does not serve: the constructor and setRequestProperty that the pinned players call, as an
// HttpDataSource over okhttp3. Each open() does the real request through the given Call.Factory (so its
// CertificatePinner applies), with the User-Agent, the properties set on it and the DataSpec's headers and
// byte range.
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * open() must run before read(): it sets response, stream and bytesToRead, and read() then caps
 * each read at the bytes left and returns end of input once bytesRead reaches bytesToRead. close()
 * releases the response and reports the transfer ended only when open() left one open; a failed
 * open() has already closed it. The request-property map is the only field read and written under
 * a lock, and open() copies it into the headers under that lock. On an unsuccessful status code,
 * the error body is read into the exception and the response is closed before throwing.
 */
public class OkHttpDataSource extends BaseDataSource implements HttpDataSource {
    private final Call.Factory callFactory;
    private final String userAgent;
    private final Map<String, String> requestProperties = new HashMap<>();

    private DataSpec dataSpec;
    private Response response;
    private InputStream stream;
    private long bytesToRead;
    private long bytesRead;

    public OkHttpDataSource(Call.Factory callFactory, String userAgent) {
        super(/* isNetwork= */ true);
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        synchronized (requestProperties) {
            requestProperties.put(name, value);
        }
    }

    @Override
    public void clearRequestProperty(String name) {
        synchronized (requestProperties) {
            requestProperties.remove(name);
        }
    }

    @Override
    public void clearAllRequestProperties() {
        synchronized (requestProperties) {
            requestProperties.clear();
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        this.dataSpec = dataSpec;
        bytesRead = 0;
        transferInitializing(dataSpec);
        Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
        synchronized (requestProperties) {
            for (Map.Entry<String, String> header : requestProperties.entrySet()) {
                if (header.getValue() != null) {
                    request.header(header.getKey(), header.getValue());
                }
            }
        }
        for (Map.Entry<String, String> header : dataSpec.httpRequestHeaders.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
            request.header("Range", "bytes=" + dataSpec.position + "-" + end);
        }
        if (!dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP)) {
            request.header("Accept-Encoding", "identity");
        }
        RequestBody body = dataSpec.httpBody != null ? RequestBody.create(null, dataSpec.httpBody)
            : dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST ? RequestBody.create(null, new byte[0]) : null;
        request.method(dataSpec.getHttpMethodString(), body);
        try {
            response = callFactory.newCall(request.build()).execute();
            stream = response.body().byteStream();
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect", e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        if (!response.isSuccessful()) {
            Map<String, List<String>> headers = response.headers().toMultimap();
            byte[] errorBody;
            try {
                errorBody = response.body().bytes();
            } catch (IOException e) {
                errorBody = new byte[0];
            }
            int code = response.code();
            String message = response.message();
            closeQuietly();
            throw new InvalidResponseCodeException(code, message, headers, dataSpec, errorBody);
        }
        // A server that ignores the range sends the whole body: skip to the asked position.
        long skip = response.code() == 200 && dataSpec.position != 0 ? dataSpec.position : 0;
        long contentLength = response.body().contentLength();
        bytesToRead = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length
            : contentLength != -1 ? contentLength - skip : C.LENGTH_UNSET;
        transferStarted(dataSpec);
        try {
            while (skip > 0) {
                long skipped = stream.skip(skip);
                if (skipped <= 0) {
                    throw new IOException("Unable to skip to " + dataSpec.position);
                }
                skip -= skipped;
            }
        } catch (IOException e) {
            closeQuietly();
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        return bytesToRead;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
        if (length == 0) {
            return 0;
        }
        if (bytesToRead != C.LENGTH_UNSET) {
            long remaining = bytesToRead - bytesRead;
            if (remaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            length = (int) Math.min(length, remaining);
        }
        int read;
        try {
            read = stream.read(buffer, offset, length);
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
        }
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        bytesRead += read;
        bytesTransferred(read);
        return read;
    }

    @Override
    public Uri getUri() {
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public int getResponseCode() {
        return response == null ? -1 : response.code();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return response == null ? Collections.emptyMap() : response.headers().toMultimap();
    }

    @Override
    public void close() {
        if (response != null) {
            closeQuietly();
            transferEnded();
        }
    }

    private void closeQuietly() {
        if (response != null) {
            response.close();
            response = null;
            stream = null;
        }
    }
}
