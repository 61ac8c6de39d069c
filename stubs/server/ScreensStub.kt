// Stand-in for the media that the other versions' player screens play and that can't be had here,
// beside StubServer: a progressive AAC file and a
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
    private val liveBytes: ByteArray by lazy { stub.adtsSilence(FILE_FRAMES) }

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

    /** GET /media/demo.aac, /media/page.html. */
    fun route(ex: HttpExchange, path: String) {
        when (path) {
            "/media/demo.aac" -> stub.send(ex, 200, "audio/aac", liveBytes)
            "/media/page.html" -> stub.send(ex, 200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><body style=\"background:#000\"><audio src=\"demo.aac\" controls autoplay></audio></body></html>".toByteArray())
            else -> stub.send(ex, 404, "text/plain", "not found: $path".toByteArray())
        }
    }

    private companion object {
        const val FILE_FRAMES = 3 * 172
    }
}
