/*
 * Drives the Compose catalog on MainActivity against the stub: the live tab, a movie that needs a
 * rewarded ad to unlock, a series whose paid episode is refused, and a failed episode list. The
 * helpers poll the rule until a condition holds and click only enabled nodes. They read the player
 * URL from the next started intent without consuming it, so a later nextStartedActivity call still
 * sees that intent.
 */
package pro.branerio.app

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dornelor.pro.PlayerActivity
import com.google.android.exoplayer2.Player
import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

fun appRule() = createAndroidComposeRule<MainActivity>()

/**
 * The rule resumes the screens' coroutines on the IO thread that ends their request (on a device
 * they resume on the main thread); a Toast made there needs a Looper on that thread.
 */
fun prepareLoopersOnIoThreads() = runBlocking {
    // Each launch holds its thread for 2 ms, so the 256 launches spread across the dispatcher's
    // threads instead of reusing one. A thread without a Looper gets one, and one already prepared
    // is left alone, since Looper.prepare throws on a second call.
    repeat(256) {
        launch(Dispatchers.IO) {
            if (Looper.myLooper() == null) Looper.prepare()
            Thread.sleep(2)
        }
    }
}

/** Waits (the rule idles the UI on each look) until the condition holds. */
fun AndroidComposeTestRule<*, *>.waitFor(condition: () -> Boolean) {
    // The limit is 15 seconds of wall time, polled every 20 ms; past it, check throws
    // IllegalStateException with the message timed out.
    val deadline = System.currentTimeMillis() + 15_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
    }
}

fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false) =
    waitFor { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/**
 * Clicks the last node showing the text once it shows enabled (a button is disabled while its screen
 * is busy), scrolled to first where it may lie off the small screen.
 */
fun AndroidComposeTestRule<*, *>.clickText(text: String, substring: Boolean = false, scroll: Boolean = false) {
    // Matching only enabled nodes makes the wait last until a busy screen enables the button
    // again; onLast picks the last match when several nodes show the text.
    val matcher = hasText(text, substring) and isEnabled()
    waitFor { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    val node = onAllNodes(matcher).onLast()
    if (scroll) node.performScrollTo()
    node.performClick()
}

@RunWith(AppTestRunner::class)
class CatalogTest {
    @get:Rule
    val rule = appRule()

    private val stub = StubServer.shared

    /**
     * peekNextStartedActivity leaves the intent in place, so this can be polled; it returns null
     * unless the next started screen is the player.
     */
    private fun startedPlayerUrl(): String? =
        shadowOf(rule.activity).peekNextStartedActivity()
            ?.takeIf { it.component?.className == PlayerActivity::class.java.name }
            ?.getStringExtra("hls_url")

    @Test
    fun liveTabListsChannelsAndAClickPlaysTheStubsStream() {
        // The decoder is added to the MediaCodec shadows first, so the player can decode the
        // stub's AAC segments.
        installAacDecoder()
        rule.clickText("Canlı")
        rule.waitForText("Spor Arena")
        rule.onNodeWithText("Spor").assertExists()
        rule.clickText("Haber 24", scroll = true)
        rule.waitFor { startedPlayerUrl() != null }
        // Only requests made after this point count, so the playlist and segment are the player's
        // own, and every one must carry both headers.
        val before = stub.requests.size
        val player = launchPlayer(shadowOf(rule.activity).nextStartedActivity)
        waitOnMainLooper { player.exoPlayer()?.playbackState == Player.STATE_READY }
        val hls = stub.requests.drop(before).filter { it.path.startsWith("/hls/") }
        assertTrue(hls.any { it.path.endsWith("/index.m3u8") })
        assertTrue(hls.any { it.path.endsWith("/seg0.aac") })
        assertTrue(hls.all { it.headers["X-Client"] == "android" && it.headers["X-Requested-With"] == BuildConfig.APPLICATION_ID })
    }

    @Test
    fun movieThatNeedsAnAdIsUnlockedOnceAndOpensThePlayer() {
        val before = stub.requests.size
        rule.clickText("Film / Dizi")
        rule.waitForText("Sessiz Liman")
        rule.onNodeWithText("movie · 2021").assertExists()
        rule.clickText("Sessiz Liman", scroll = true)
        rule.waitFor { startedPlayerUrl() != null }
        assertTrue(startedPlayerUrl()!!.startsWith(stub.baseUrl + "/hls/"))
        // The expected order is one session request, one reward start and confirm, then the
        // session request again; a second unlock would add entries and fail the check.
        val paths = stub.requests.drop(before).map { it.path }.filter { "playback" in it || "reward" in it }
        assertEquals(
            listOf("/api/v1/playback/session", "/api/v1/ads/reward/start", "/api/v1/ads/reward/confirm", "/api/v1/playback/session"),
            paths,
        )
    }

    @Test
    fun seriesOpensEpisodesAndOnlyTheFreeOnePlays() {
        rule.clickText("Film / Dizi")
        rule.waitForText("Kuzey Yolu")
        rule.onNodeWithText("series · 2023").assertExists()
        rule.clickText("Kuzey Yolu", scroll = true)
        rule.waitForText("S1E2 Yol Ayrımı", substring = true)
        rule.onNodeWithText("FREE").assertExists()
        rule.clickText("S1E1 Başlangıç", substring = true, scroll = true)
        rule.waitFor { startedPlayerUrl() != null }
        // This takes the free episode's intent off the list, so startedPlayerUrl is null again
        // until another screen starts.
        shadowOf(rule.activity).nextStartedActivity
        // An episode gets no unlock: NEED_AD is shown as the screen's error.
        val before = stub.requests.size
        rule.clickText("S1E2 Yol Ayrımı", substring = true, scroll = true)
        rule.waitForText("NEED_AD:", substring = true)
        assertTrue(stub.requests.drop(before).none { "reward" in it.path })
        assertEquals(null, startedPlayerUrl())
        // The error shows above the list, which stays: the free episode still plays, and the error goes.
        rule.clickText("S1E1 Başlangıç", substring = true, scroll = true)
        rule.waitFor { startedPlayerUrl() != null }
        rule.waitFor { rule.onAllNodesWithText("NEED_AD:", substring = true).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aFailedEpisodeListIsTheScreensError() {
        // The stub fails this path, and the screen shows the failure as its error while the titles
        // list stays; finally takes the path back off the shared stub's list.
        stub.failing += "/api/v1/titles/20/episodes"
        try {
            rule.clickText("Film / Dizi")
            rule.clickText("Kuzey Yolu", scroll = true)
            rule.waitForText("empty body")
            rule.onNodeWithText("Sessiz Liman").assertExists()
        } finally {
            stub.failing -= "/api/v1/titles/20/episodes"
        }
    }
}
