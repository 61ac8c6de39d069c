// Stand-in for the media that the other versions' player screens play and that can't be had here
// (issue 8, screens), beside StubServer: a session-free HLS stream, a progressive AAC file and a
// page for the WebView screens over HTTP under /media/, and an "rtmp://" listener on its own port of
// 127.0.0.1 for the RTMP stand-in (stubs/lib/com/google/android/exoplayer2/ext/rtmp/RtmpDataSource):
// it reads one line (the address's path) and answers "OK" and the stream's bytes, or "NOT_FOUND".
package stubs

import com.sun.net.httpserver.HttpExchange
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class ScreensStub(private val stub: StubServer) {
    private val rtmp = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))

    /** The paths asked of the RTMP listener, for a test to see. */
    val rtmpRequests = CopyOnWriteArrayList<String>()

    /** `rtmp://127.0.0.1:<port>`, where `/live/demo` streams the AAC file. */
    val rtmpBase: String get() = "rtmp://127.0.0.1:${rtmp.localPort}"

    /** The bytes the RTMP listener streams at /live/demo (ADTS AAC, as at /media/demo.aac). */
    val liveBytes: ByteArray by lazy { stub.adtsSilence(FILE_FRAMES) }

    fun start() {
        thread(isDaemon = true, name = "stub-rtmp") {
            while (true) {
                val socket = rtmp.accept()
                thread(isDaemon = true) { socket.use { serveRtmp(it) } }
            }
        }
    }

    private fun serveRtmp(socket: Socket) {
        val path = socket.getInputStream().bufferedReader().readLine()?.trim().orEmpty()
        rtmpRequests += path
        val out = socket.getOutputStream()
        if (path == "/live/demo") {
            out.write("OK\n".toByteArray())
            out.write(liveBytes)
        } else {
            out.write("NOT_FOUND\n".toByteArray())
        }
        out.flush()
    }

    /** GET /media/demo/index.m3u8 (three four-second segments), /media/demo.aac, /media/page.html. */
    fun route(ex: HttpExchange, path: String) {
        val segment = Regex("/media/demo/seg(\\d+)\\.aac").matchEntire(path)?.groupValues?.get(1)?.toInt()
        when {
            path == "/media/demo/index.m3u8" -> {
                val lines = StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n")
                repeat(SEGMENTS) { lines.append("#EXTINF:4.0,\nseg$it.aac\n") }
                stub.send(ex, 200, "application/vnd.apple.mpegurl", lines.append("#EXT-X-ENDLIST\n").toString().toByteArray())
            }
            segment != null && segment < SEGMENTS -> stub.send(ex, 200, "audio/aac", timestampTag(segment) + stub.adtsSilence(SEGMENT_FRAMES))
            path == "/media/demo.aac" -> stub.send(ex, 200, "audio/aac", liveBytes)
            path == "/media/page.html" -> stub.send(ex, 200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><body style=\"background:#000\"><audio src=\"demo.aac\" controls autoplay></audio></body></html>".toByteArray())
            else -> stub.send(ex, 404, "text/plain", "not found: $path".toByteArray())
        }
    }

    /**
     * The ID3 PRIV frame that HLS packed audio starts each segment with (RFC 8216, 3.4): the
     * 90 kHz time of its first sample. Without it a player can't place the segments after the first.
     */
    private fun timestampTag(segment: Int): ByteArray {
        val owner = "com.apple.streaming.transportStreamTimestamp".toByteArray() + 0
        val pts = segment.toLong() * SEGMENT_FRAMES * 1024 * 90_000 / 44_100
        val body = owner + ByteArray(8) { (pts shr (56 - 8 * it)).toByte() }
        val frame = "PRIV".toByteArray() + byteArrayOf(0, 0, 0, body.size.toByte(), 0, 0) + body
        return "ID3".toByteArray() + byteArrayOf(4, 0, 0, 0, 0, 0, frame.size.toByte()) + frame
    }

    private companion object {
        const val SEGMENTS = 3
        const val SEGMENT_FRAMES = 172
        const val FILE_FRAMES = 3 * SEGMENT_FRAMES
    }
}
