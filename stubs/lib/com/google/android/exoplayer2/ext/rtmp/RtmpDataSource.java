// Stand-in for ExoPlayer's RtmpDataSource (extension-rtmp), which no served registry has and whose
// native RTMP client (librtmp) can't run here. It is NOT an RTMP client: for rtmp://host[:port]/path
// it opens a plain TCP connection to host:port (1935 when none is given), sends the path as one line,
// reads one status line ("OK", or anything else for a stream that isn't there) and then hands the
// bytes that follow to the player as the stream, as the real source hands on what librtmp reads.
// The stub server (stubs/server/ScreensStub.kt) answers so on its own port.
package com.google.android.exoplayer2.ext.rtmp;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Reads a stream from an rtmp:// address of the stand-in protocol above. */
public final class RtmpDataSource extends BaseDataSource {
    public static final int DEFAULT_PORT = 1935;
    private static final int TIMEOUT_MS = 8_000;

    @Nullable private Socket socket;
    @Nullable private InputStream input;
    @Nullable private Uri uri;

    public RtmpDataSource() {
        super(/* isNetwork= */ true);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        transferInitializing(dataSpec);
        Uri target = dataSpec.uri;
        if (!"rtmp".equalsIgnoreCase(target.getScheme()) || target.getHost() == null) {
            throw new IOException("Not an rtmp:// address: " + target);
        }
        Socket connection = new Socket();
        socket = connection;
        connection.connect(new InetSocketAddress(target.getHost(), target.getPort() == -1 ? DEFAULT_PORT : target.getPort()), TIMEOUT_MS);
        connection.setSoTimeout(TIMEOUT_MS);
        OutputStream out = connection.getOutputStream();
        String path = target.getEncodedPath() == null || target.getEncodedPath().isEmpty() ? "/" : target.getEncodedPath();
        out.write((path + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        input = connection.getInputStream();
        String status = readLine(input);
        if (!"OK".equals(status)) {
            throw new IOException("RTMP stream " + path + " refused: " + status);
        }
        uri = target;
        transferStarted(dataSpec);
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        int read = input.read(buffer, offset, readLength);
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        bytesTransferred(read);
        return read;
    }

    @Nullable
    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        if (uri != null) {
            uri = null;
            transferEnded();
        }
        input = null;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1) {
                return line.size() == 0 ? "closed" : line.toString("UTF-8");
            }
            line.write(b);
        }
        return line.toString("UTF-8").trim();
    }
}
