/*
 * Tests the player screen under Robolectric against the shared stub server, and defines helpers
 * that other tests in this package also call. Each test builds PlayerActivity with launchPlayer
 * from an intent made by playerIntent, and then checks a dialog, a toast, the error view or the
 * playback speed. exoPlayer() finds a screen's player by reflection, so a test can inspect it
 * without any accessor on the screen. waitOnMainLooper drives Robolectric's clock and main looper
 * until a condition holds, and awaitPlaying builds on it to require the READY state.
 */
package pro.branerio.app

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.time.Duration
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.action.ViewActions.click
import androidx.test.espresso.matcher.RootMatchers.isPlatformPopup
import androidx.test.espresso.matcher.ViewMatchers.withText
import com.dornelor.pro.PlayerActivity
import com.dornelor.pro.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import pro.branerio.app.data.CatalogApi
import pro.branerio.app.data.TokenStore
import stubs.StubServer

/** A screen's (or fragment's) own ExoPlayer: the first field of that type in its class or its superclasses, if any. */
fun Any.exoPlayer(): ExoPlayer? =
    generateSequence<Class<*>>(javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
        .firstOrNull { ExoPlayer::class.java.isAssignableFrom(it.type) }?.let { it.isAccessible = true; it.get(this) as ExoPlayer? }

/** Waits until the player plays or fails, asserts that it plays, and gives it. */
fun awaitPlaying(timeoutMs: Long = 15_000, player: () -> ExoPlayer?): ExoPlayer {
    // The condition also holds on a player error, so a failing stream ends the wait early and the
    // assertion below reports its state rather than a timeout; `== true` treats a player not yet
    // created as not done.
    waitOnMainLooper(timeoutMs) { player()?.let { it.playbackState == Player.STATE_READY || it.playerError != null } == true }
    // The `!!` relies on the wait above having seen a non-null player from the same supplier.
    assertEquals(Player.STATE_READY, player()!!.playbackState)
    return player()!!
}

/**
 * Moves Robolectric's clock, which the player's own thread waits on, and runs the main looper, where
 * its callbacks arrive, until the condition holds.
 */
fun waitOnMainLooper(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    // The deadline uses wall-clock time because idleFor moves only Robolectric's fake clock. With
    // the default 15,000 ms and a 20 ms sleep each round, this gives at most about 750 rounds.
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        // The condition is tested before this check, so a condition that already holds returns at
        // once without idling; a timeout throws IllegalStateException("timed out").
        check(System.currentTimeMillis() < deadline) { "timed out" }
        // Advances the paused main looper by 20 ms and runs every message that falls due, which is
        // where the player's listener callbacks are delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // The real sleep gives the player's background thread time to load and parse before the
        // next round.
        Thread.sleep(20)
    }
}

/** The extras that the catalog gives the player. */
fun playerIntent(url: String): Intent =
    Intent().putExtra("hls_url", url).putExtra("istekYap", BuildConfig.APPLICATION_ID).putExtra("referer", BuildConfig.API_BASE_URL)

/**
 * setup() takes the activity through create, start, postCreate, resume and visible, so by return
 * the screen has made its first decisions.
 */
fun launchPlayer(intent: Intent): PlayerActivity =
    Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()

/**
 * Every stream URL here points at StubServer.shared, the one stub server the runner starts.
 */
@RunWith(AppTestRunner::class)
class PlayerTest {
    private val stub = StubServer.shared

    @Before
    fun decoders() = installAacDecoder()

    // Gets the playback URL through CatalogApi.playbackHls with a TokenStore on the test
    // application context, so the player receives the URL in the form the app itself would obtain
    // it.
    private fun sessionUrl() =
        CatalogApi(TokenStore(ApplicationProvider.getApplicationContext())).playbackHls("live", 2)

    @Test
    fun aFailingDeviceCheckShowsItsDialogAndDoesNotPlay() {
        // The JVM proxy properties make a proxy visible to the screen's device check;
        // `proxy.invalid` uses the reserved .invalid domain, so it can never resolve.
        System.setProperty("http.proxyHost", "proxy.invalid")
        System.setProperty("http.proxyPort", "3128")
        try {
            val activity = launchPlayer(playerIntent("${stub.baseUrl}/hls/none/index.m3u8"))
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertTrue(dialog.isShowing)
            assertEquals(activity.getString(R.string.proxy_yasak_baslik), shadowOf(dialog).title)
            // A null player shows the screen stopped before it built one.
            assertNull(activity.exoPlayer())
        } finally {
            // The properties are JVM-wide, so they are cleared in finally; otherwise later tests
            // in the same JVM would also see a proxy.
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
    }

    @Test
    fun withoutAUrlThePlayerReportsTheIntentAndFinishes() {
        val activity = launchPlayer(Intent())
        // An empty Intent has a null action, and the message is formatted with the text "null".
        assertEquals(activity.getString(R.string.unexpected_intent_action, "null"), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aStreamOfUnknownTypeEndsInThePlayersErrorMessage() {
        // The bootstrap API path serves something that is not media, so the player cannot work out
        // a stream type and reports an error.
        val activity = launchPlayer(playerIntent("${stub.baseUrl}/api/v1/bootstrap"))
        waitOnMainLooper { activity.exoPlayer()?.playerError != null }
        // The error view's id belongs to ExoPlayer's UI library, not to the app's R.
        val message = activity.findViewById<TextView>(com.google.android.exoplayer2.ui.R.id.exo_error_message)!!
        assertEquals(activity.getString(R.string.error_generic), message.text.toString())
    }

    @Test
    fun theSpeedMenuChangesThePlaybackSpeed() {
        val activity = launchPlayer(playerIntent(sessionUrl()))
        // The click opens a popup menu in its own window, so Espresso must look for the item in
        // the platform popup root.
        activity.findViewById<View>(R.id.playbackSpeed)!!.performClick()
        onView(withText("1.5x")).inRoot(isPlatformPopup()).perform(click())
        // The exact float comparison holds because 1.5f is exactly representable.
        assertEquals(1.5f, activity.exoPlayer()!!.playbackParameters.speed)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.playbackSpeedX)!!.visibility)
        assertNotNull(activity.exoPlayer())
    }
}
