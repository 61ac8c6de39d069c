/*
 * Starts the pinned ExoPlayer screens of com.dornelor.pro and com.dornelor.exo with the demo VIEW
 * Intent their callers build, on a playback URL from CatalogApi. Tests check that each screen
 * plays with the expected request headers and handles the speed menu and spherical mode. They also
 * check that each refuses to play when a gate trips on rooted build tags, a VPN transport or a
 * system proxy. Gate tests swap Build.TAGS or the proxy properties and undo the change in finally.
 * The last test drives OkHttpDataSource directly for its headers and byte range.
 */
package pro.branerio.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.action.ViewActions.click
import androidx.test.espresso.matcher.RootMatchers.isPlatformPopup
import androidx.test.espresso.matcher.ViewMatchers.withText
import com.dornelor.pro.R
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.upstream.DataSpec
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import pro.branerio.app.data.CatalogApi
import pro.branerio.app.data.TokenStore
import stubs.StubServer

/** The five pinned players (pro/PlayerActivity2, 5; exo/PlayerActivity2, 4, 5), each started as its caller would. */
@RunWith(AppTestRunner::class)
class PinnedPlayersTest {
    private val stub = StubServer.shared
    /**
     * One pin string is reused for playSH1 to playSH4, and two screens are expected to echo it
     * back as a playSH2 request header.
     */
    private val pin = "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="

    @Before
    fun decoders() = installAacDecoder()

    /**
     * Asks CatalogApi, with a fresh TokenStore, for a live playback URL; every screen started
     * below gets its URL from its own call.
     */
    private fun sessionUrl() = CatalogApi(TokenStore(ApplicationProvider.getApplicationContext())).playbackHls("live", 2)

    /** The demo VIEW intent with the stream as data and the extras the pinned players read. */
    private fun intent(type: Class<out Activity>, url: String, referer: String = "$url#referer"): Intent =
        Intent(ApplicationProvider.getApplicationContext(), type)
            .setAction("com.google.android.exoplayer.demo.action.VIEW")
            .setData(Uri.parse(url))
            .putExtra("istekYap", "com.dornelor.pro").putExtra("userAgent", "BraneRioPro-test").putExtra("referer", referer)
            .putExtra("channelName", "Haber 24").putExtra("playHost", "127.0.0.1")
            .putExtra("playSH1", pin).putExtra("playSH2", pin).putExtra("playSH3", pin).putExtra("playSH4", pin)

    /** Starts the screen, waits until it plays, and returns the headers of its playlist and segment requests. */
    private fun playsWithHeaders(type: Class<out Activity>): List<Map<String, String>> {
        val url = sessionUrl()
        val activity = Robolectric.buildActivity(type, intent(type, url)).setup().get()
        awaitPlaying { activity.exoPlayer() }
        // Takes the directory of the playlist path, for example /a/b/index.m3u8 gives /a/b, so
        // segment requests stored beside the playlist are included.
        val dir = Uri.parse(url).path!!.substringBeforeLast('/')
        val requests = stub.requests.filter { it.path.startsWith(dir) }
        // At least one playlist request and one AAC segment request must have reached the stub.
        assertTrue(requests.any { it.path.endsWith("index.m3u8") } && requests.any { it.path.endsWith(".aac") })
        requests.forEach {
            assertEquals("com.dornelor.pro", it.headers["X-Requested-With"])
            assertEquals("$url#referer", it.headers["Referer"])
            // X-Client is added by the players themselves and comes from no extra.
            assertEquals("android", it.headers["X-Client"])
            assertEquals("BraneRioPro-test", it.headers["User-Agent"])
        }
        // The headers are returned so callers can check further ones such as playSH2.
        return requests.map { it.headers }
    }

    @Test
    fun proPlayerActivity2Plays() {
        playsWithHeaders(com.dornelor.pro.PlayerActivity2::class.java)
    }

    @Test
    fun proPlayerActivity5PlaysAndSendsItsSecondPin() {
        playsWithHeaders(com.dornelor.pro.PlayerActivity5::class.java).forEach { assertEquals(pin, it["playSH2"]) }
    }

    @Test
    fun exoPlayerActivity2Plays() {
        playsWithHeaders(com.dornelor.exo.PlayerActivity2::class.java)
    }

    @Test
    fun exoPlayerActivity4PlaysAndSendsItsSecondPin() {
        playsWithHeaders(com.dornelor.exo.PlayerActivity4::class.java).forEach { assertEquals(pin, it["playSH2"]) }
    }

    @Test
    fun exoPlayerActivity5Plays() {
        playsWithHeaders(com.dornelor.exo.PlayerActivity5::class.java)
    }

    @Test
    fun theSpeedMenuPlaysOneAndAQuarterAtOneAndAQuarter() {
        for (type in listOf(com.dornelor.exo.PlayerActivity4::class.java, com.dornelor.pro.PlayerActivity2::class.java)) {
            val controller = Robolectric.buildActivity(type, intent(type, sessionUrl())).setup()
            // The playbackSpeed view opens a popup menu, which Espresso finds among the platform
            // popups.
            controller.get().findViewById<View>(R.id.playbackSpeed)!!.performClick()
            onView(withText("1.25x")).inRoot(isPlatformPopup()).perform(click())
            assertEquals(1.25f, controller.get().exoPlayer()!!.playbackParameters.speed)
            // Paused and stopped so that one screen's player does not keep running into the next
            // screen's check.
            controller.pause().stop()
        }
    }

    /** The players of com.dornelor.pro that read the spherical stereo mode and build their player only with a network. */
    private val proPlayers: List<Class<out Activity>> = listOf(com.dornelor.pro.PlayerActivity::class.java, com.dornelor.pro.PlayerActivity2::class.java, com.dornelor.pro.PlayerActivity5::class.java)

    @Test
    fun aSphericalStereoModeGivesTheSphericalSurface() {
        for (type in proPlayers) {
            // With spherical_stereo_mode set to mono, the player view must use a
            // SphericalGLSurfaceView; the type name labels any failure.
            val controller = Robolectric.buildActivity(type, intent(type, sessionUrl()).putExtra("spherical_stereo_mode", "mono")).setup()
            assertTrue(type.name, controller.get().findViewById<PlayerView>(R.id.player_view)!!.videoSurfaceView is SphericalGLSurfaceView)
            controller.pause().stop()
        }
    }

    private val connectivity get() = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!

    @Test
    fun withoutANetworkTheSpeedMenuOnlyShowsTheChoice() {
        // With no active network, the pro players build no player, yet the menu must still update
        // the playbackSpeedX label.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        for (type in proPlayers) {
            val controller = Robolectric.buildActivity(type, intent(type, sessionUrl())).setup()
            assertNull(controller.get().exoPlayer())
            controller.get().findViewById<View>(R.id.playbackSpeed)!!.performClick()
            onView(withText("1.5x")).inRoot(isPlatformPopup()).perform(click())
            assertEquals(type.name, "1.5x", controller.get().findViewById<TextView>(R.id.playbackSpeedX)!!.text.toString())
            controller.pause().stop()
        }
    }

    @Test
    fun aPlayerStoppedWhileAGateFailsIsReleasedAndTheGateShowsAtItsNextStart() {
        // Covers the three screens in proPlayers and three from com.dornelor.exo, each playing
        // before the proxy is set.
        for (type in proPlayers + listOf<Class<out Activity>>(com.dornelor.exo.PlayerActivity2::class.java, com.dornelor.exo.PlayerActivity4::class.java, com.dornelor.exo.PlayerActivity5::class.java)) {
            val controller = Robolectric.buildActivity(type, intent(type, sessionUrl())).setup()
            awaitPlaying { controller.get().exoPlayer() }
            // With a proxy set, stopping releases the player and shows no dialog; the gate runs at
            // restart, shows its dialog and leaves no player.
            withAProxy {
                controller.pause().stop()
                assertNull(type.name, controller.get().exoPlayer())
                assertNull(type.name, ShadowAlertDialog.getLatestAlertDialog())
                controller.restart()
                assertTrue(type.name, ShadowAlertDialog.getLatestAlertDialog().isShowing)
                assertNull(type.name, controller.get().exoPlayer())
            }
            // The dialog is dismissed and reset so the next screen's assertNull on the latest
            // dialog starts from none.
            ShadowAlertDialog.getLatestAlertDialog().dismiss()
            ShadowAlertDialog.reset()
        }
    }

    @Test
    fun anotherActionIsReportedAndEndsTheScreen() {
        val type = com.dornelor.exo.PlayerActivity5::class.java
        // Plain ACTION_VIEW replaces the demo action, which must lead to a toast naming the
        // action, a finishing screen and no player.
        val activity = Robolectric.buildActivity(type, intent(type, sessionUrl()).setAction(Intent.ACTION_VIEW)).setup().get()
        assertEquals(activity.getString(R.string.unexpected_intent_action, Intent.ACTION_VIEW), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertNull(activity.exoPlayer())
    }

    /** Starts the screen and checks that the gate's dialog shows and nothing plays. */
    private fun gateShows(type: Class<out Activity>, title: Int) {
        val activity = Robolectric.buildActivity(type, intent(type, sessionUrl())).setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(title), shadowOf(dialog).title)
        assertNull(activity.exoPlayer())
    }

    @Test
    fun securityCheckerShowsTheVpnDialog() {
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
        // A fresh capabilities object that carries the VPN transport replaces the active network's
        // capabilities.
        val vpn = ShadowNetworkCapabilities.newInstance()
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, vpn)
        gateShows(com.dornelor.pro.PlayerActivity5::class.java, R.string.vpn_yasak_baslik)
    }

    @Test
    fun accessCheckerShowsItsRootDialog() {
        val tags = Build.TAGS
        // Build.TAGS is saved and restored in finally because it is a static field. test-keys
        // trips exo PlayerActivity2's access checker, whose dialog carries the app_guncelle title.
        ReflectionHelpers.setStaticField(Build::class.java, "TAGS", "test-keys")
        try {
            gateShows(com.dornelor.exo.PlayerActivity2::class.java, R.string.app_guncelle)
        } finally {
            ReflectionHelpers.setStaticField(Build::class.java, "TAGS", tags)
        }
    }

    @Test
    fun environmentCheckShowsTheRootDialog() {
        val tags = Build.TAGS
        ReflectionHelpers.setStaticField(Build::class.java, "TAGS", "test-keys")
        try {
            // Same tags as above, but PlayerActivity4 titles its dialog root_yasak_baslik.
            gateShows(com.dornelor.exo.PlayerActivity4::class.java, R.string.root_yasak_baslik)
        } finally {
            ReflectionHelpers.setStaticField(Build::class.java, "TAGS", tags)
        }
    }

    /** Runs the block with the system proxy set, as the proxy checks read it. */
    private fun withAProxy(block: () -> Unit) {
        // proxy.invalid uses the reserved .invalid name. The properties are cleared afterwards,
        // leaving no proxy set for later tests.
        System.setProperty("http.proxyHost", "proxy.invalid")
        System.setProperty("http.proxyPort", "3128")
        try {
            block()
        } finally {
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
    }

    @Test
    fun appConfigsProxyCheckShowsItsDialog() = withAProxy {
        // With a proxy set, exo PlayerActivity5 shows the title_modified_version dialog.
        gateShows(com.dornelor.exo.PlayerActivity5::class.java, R.string.title_modified_version)
    }

    @Test
    fun theOkHttpDataSourceSendsItsHeadersAndRange() {
        val source = OkHttpDataSource(OkHttpClient(), "ua-test")
        // setRequestProperty adds this header to the requests the source opens.
        source.setRequestProperty("X-Requested-With", "source-test")
        val url = sessionUrl()
        // Position 7 and length 20 become the Range header bytes=7-26, the end being 7 + 20 - 1,
        // and open returns the length, 20.
        val length = source.open(DataSpec(Uri.parse(url), 7, 20))
        val bytes = ByteArray(64)
        var read = 0
        // Reads until read returns a negative value at the end of input; the 64-byte buffer leaves
        // room beyond the 20 bytes expected.
        while (true) {
            val n = source.read(bytes, read, bytes.size - read)
            if (n < 0) break
            read += n
        }
        source.close()
        assertEquals(20L, length)
        assertEquals(20, read)
        // The last request to this path is the one this source just made.
        val request = stub.requests.last { it.path == Uri.parse(url).path }
        assertEquals("source-test", request.headers["X-Requested-With"])
        assertEquals("ua-test", request.headers["User-Agent"])
        assertEquals("bytes=7-26", request.headers["Range"])
        // The stub sends the whole playlist (it ignores ranges): the source skips to the asked position.
        assertEquals("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n".substring(7, 27), String(bytes, 0, 20))
    }
}
