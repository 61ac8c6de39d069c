/*
 * Starts the remaining screens of com.dornelor.pro and com.dornelor.probot under Robolectric, each
 * by an Intent of string extras that points at the shared stub's HLS stream, web page or RTMP
 * address. Each test checks what its screen sets up, sends or plays. start records every
 * controller it builds so that close can pause, stop and destroy them after each test; the WebView
 * download test builds and tears down its own. The download service test first resets
 * DownloadUtil's instance and marks the network validated with validateNetwork.
 */
package pro.branerio.app

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.dornelor.pro.AllCommentActivity
import com.dornelor.pro.DemoDownloadService
import com.dornelor.pro.DownloadUtil
import com.dornelor.pro.EmbeddedPlayerActivity
import com.dornelor.pro.EmbeddedPlayerActivity2
import com.dornelor.pro.EvideoPlayerActivity
import com.dornelor.pro.ExoPlayerActivity
import com.dornelor.pro.ExoPlayerActivityRtmp
import com.dornelor.pro.R
import com.dornelor.probot.TestAlani
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import stubs.StubServer

/**
 * Robolectric's device network lacks the "validated" mark that a connected device's has, and
 * ExoPlayer's download requirements wait for it.
 */
fun validateNetwork() {
    // The !! calls require an active network with capabilities. The validated capability is added
    // on the shadow, and the changed capabilities are then stored back for the active network.
    val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)!!
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
}

/** The other versions' screens, each started by an Intent that names it, on the stub's media. */
@RunWith(AppTestRunner::class)
class OtherPlayersTest {
    private val stub = StubServer.shared
    /**
     * These are getters, so the stub's base URL is read at each use.
     */
    private val hls get() = "${stub.baseUrl}/hls/live-test/index.m3u8"
    private val page get() = "${stub.baseUrl}/media/page.html"

    @Before
    fun decoders() = installAacDecoder()

    /**
     * JUnit makes a new instance for each test, so this list only holds the current test's
     * controllers.
     */
    private val started = mutableListOf<ActivityController<*>>()

    /**
     * The controller is recorded before setup runs, so close still tears it down if setup throws.
     */
    private inline fun <reified T : Activity> start(vararg extras: Pair<String, String>): T =
        Robolectric.buildActivity(T::class.java, Intent().apply { extras.forEach { putExtra(it.first, it.second) } }).also { started += it }.setup().get()

    /** Their players stop, so that no stream goes on loading into the next tests. */
    @After
    fun close() = started.forEach { it.pause().stop().destroy() }



    @Test
    fun exoPlayerActivityFetchesTheStreamWithItsHeadersAndPlays() {
        val activity = start<ExoPlayerActivity>("streamUrl" to hls, "istekYap" to "com.dornelor.pro", "userAgent" to "BraneRioPro/test", "referer" to stub.baseUrl)
        awaitPlaying { activity.exoPlayer() }
        // Filtering on this test's user agent leaves out requests for the same paths made by other
        // tests' players.
        val fetched = stub.requests.filter { it.path.startsWith("/hls/live-test/") && it.headers["User-Agent"] == "BraneRioPro/test" }
        // The first two distinct paths must be the playlist followed by its first AAC segment.
        assertEquals(listOf("/hls/live-test/index.m3u8", "/hls/live-test/seg0.aac"), fetched.map { it.path }.distinct().take(2))
        // Every such request, whether playlist or segment, carries the istekYap and referer values
        // as headers.
        fetched.forEach {
            assertEquals("com.dornelor.pro", it.headers["X-Requested-With"])
            assertEquals(stub.baseUrl, it.headers["Referer"])
        }
    }

    @Test
    fun exoPlayerActivityRtmpPlaysThroughTheStandIn() {
        val url = "${stub.screens.rtmpBase}/live/demo"
        val activity = start<ExoPlayerActivityRtmp>("streamUrl" to url)
        awaitPlaying { activity.exoPlayer() }
        // The media item keeps the RTMP URL exactly as given, and the stub logged a request for
        // its path.
        assertEquals(Uri.parse(url), activity.exoPlayer()!!.currentMediaItem!!.playbackProperties!!.uri)
        assertTrue("/live/demo" in stub.screens.rtmpRequests)
    }

    @Test
    fun evideoPlayerActivitySetsJiaoZiUpWithTheUrl() {
        val activity = start<EvideoPlayerActivity>("streamUrl" to hls)
        val player = activity.findViewById<JzvdStd>(R.id.jz_video)!!
        // STATE_NORMAL means the JiaoZi player has its source but has not started playing.
        assertEquals(hls, player.jzDataSource.currentUrl.toString())
        assertEquals(Jzvd.STATE_NORMAL, player.state)
    }

    @Test
    fun aRootedDeviceGetsTheGatesRootDialogAndNothingIsSetUp() {
        // test-keys tags make the gate treat the device as rooted.
        ShadowBuild.setTags("test-keys")
        val activity = start<EvideoPlayerActivity>("streamUrl" to hls)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.root_yasak_baslik), shadowOf(dialog).title)
        // No data source is ever set, so jzDataSource stays null.
        assertNull(activity.findViewById<JzvdStd>(R.id.jz_video)!!.jzDataSource)
    }

    @Test
    fun embeddedPlayerActivityLoadsTheUrlWithItsHeaders() {
        // This screen reads IstekYap and Referer with capital letters, unlike the other screens.
        val activity = start<EmbeddedPlayerActivity>("streamUrl" to page, "IstekYap" to "com.dornelor.pro", "userAgent" to "BraneRioPro/test", "Referer" to stub.baseUrl)
        val web = shadowOf(activity.findViewById<WebView>(R.id.video)!!)
        assertEquals(page, web.lastLoadedUrl)
        // Referer and X-Requested-With are sent as extra load headers, while the user agent is set
        // on the WebView's settings instead.
        assertEquals(mapOf("Referer" to stub.baseUrl, "X-Requested-With" to "com.dornelor.pro"), web.lastAdditionalHttpHeaders)
        assertEquals("BraneRioPro/test", activity.findViewById<WebView>(R.id.video)!!.settings.userAgentString)
    }

    @Test
    fun embeddedPlayerActivity2LoadsTheUrlUncachedWithItsHeadersAndHearsThePage() {
        val activity = start<EmbeddedPlayerActivity2>("streamUrl" to page, "istekYap" to "com.dornelor.pro", "userAgent" to "BraneRioPro/test", "referer" to stub.baseUrl)
        val view = activity.findViewById<WebView>(R.id.embedded_player_2)!!
        val web = shadowOf(view)
        // The loaded URL is the page with ?<digits>=1 appended, for example page.html?123=1;
        // lastLoadedUrl also serves as the failure message.
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.matches(Regex(Regex.escape(page) + "\\?\\d+=1")))
        assertEquals(mapOf("Referer" to stub.baseUrl, "X-Requested-With" to "com.dornelor.pro"), web.lastAdditionalHttpHeaders)
        val progress = activity.findViewById<View>(R.id.progressbar_player_2)!!
        // The client's callbacks are called by hand: starting the page shows the progress bar, and
        // finishing it hides the bar.
        web.webViewClient.onPageStarted(view, page, null)
        assertEquals(View.VISIBLE, progress.visibility)
        web.webViewClient.onPageFinished(view, page)
        assertEquals(View.GONE, progress.visibility)
    }

    @Test
    fun embeddedPlayerActivity2ReportsADownloadNoAppOpensAndDestroysItsWebView() {
        // With checkActivities on, starting an Intent that no activity resolves throws, and the
        // screen turns that into the uygulama_yok toast.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).checkActivities(true)
        val controller = Robolectric.buildActivity(EmbeddedPlayerActivity2::class.java, Intent().putExtra("streamUrl", page)).setup()
        val view = controller.get().findViewById<WebView>(R.id.embedded_player_2)!!
        // Simulates a torrent download whose MIME type no activity here handles.
        shadowOf(view).downloadListener.onDownloadStart("$page.torrent", "BraneRioPro/test", "", "application/x-bittorrent", 1)
        assertEquals(controller.get().getString(R.string.uygulama_yok), ShadowToast.getTextOfLatestToast())
        controller.pause().stop().destroy()
        // Destroying the activity also destroys its WebView.
        assertTrue(shadowOf(view).wasDestroyCalled())
    }

    @Test
    fun demoDownloadServiceDownloadsTheStreamAndPostsItsCompletedNotification() {
        // Clears DownloadUtil's private static instance, so getInstance builds a new one for this
        // test rather than reusing an earlier one.
        DownloadUtil::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        validateNetwork()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The download id and URI are both the stream URL. The data bytes Demo become the
        // notification's big text, which is how the notification is found below.
        val request = DownloadRequest.Builder(hls, Uri.parse(hls)).setData("Demo".toByteArray()).build()
        // startCommand(0, 1) delivers the add-download Intent with flags 0 and start id 1.
        Robolectric.buildService(DemoDownloadService::class.java, DownloadService.buildAddDownloadIntent(context, DemoDownloadService::class.java, request, false))
            .create().startCommand(0, 1)
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        waitOnMainLooper { notifications.allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_BIG_TEXT) == "Demo" } }
        // single requires exactly one notification with that text, and that notification must
        // carry the completed title.
        val completed = notifications.allNotifications.single { it.extras.getCharSequence(Notification.EXTRA_BIG_TEXT) == "Demo" }
        assertEquals(context.getString(com.google.android.exoplayer2.ui.R.string.exo_download_completed), completed.extras.getCharSequence(Notification.EXTRA_TITLE))
        // The download index is keyed by the request id, which here is the stream URL.
        val download = DownloadUtil.getInstance(context).downloadManager.downloadIndex.getDownload(hls)!!
        assertEquals(Download.STATE_COMPLETED, download.state)
        assertTrue(download.bytesDownloaded > 0)
    }

    @Test
    fun allCommentActivityStarts() {
        // Only checks that setup leaves the screen open.
        assertFalse(start<AllCommentActivity>().isFinishing)
    }

    @Test
    fun testAlaniShowsItsTextView() {
        // TestAlani's TextView must show its fixed text.
        assertEquals("Test alanı", start<TestAlani>().findViewById<TextView>(R.id.GETtextView)!!.text.toString())
    }
}
