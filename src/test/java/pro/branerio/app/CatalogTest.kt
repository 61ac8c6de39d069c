package pro.branerio.app

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dornelor.pro.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false) =
    waitUntil(15_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

@RunWith(AppTestRunner::class)
class CatalogTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val stub = StubServer.shared

    private fun startedPlayerUrl(): String? =
        shadowOf(rule.activity).peekNextStartedActivity()
            ?.takeIf { it.component?.className == PlayerActivity::class.java.name }
            ?.getStringExtra("hls_url")

    @Test
    fun liveTabListsChannelsWithCategories() {
        rule.onAllNodesWithText("Canlı").onFirst().performClick()
        rule.waitForText("Spor Arena")
        rule.onNodeWithText("Haber 24").assertExists()
        rule.onNodeWithText("Spor").assertExists()
    }

    @Test
    fun movieThatNeedsAnAdIsUnlockedOnceAndOpensThePlayer() {
        val before = stub.requests.size
        rule.onNodeWithText("Film / Dizi").performClick()
        rule.waitForText("Sessiz Liman")
        rule.onNodeWithText("movie · 2021").assertExists()
        rule.onNodeWithText("Sessiz Liman").performClick()
        rule.waitUntil(15_000) { startedPlayerUrl() != null }
        assertTrue(startedPlayerUrl()!!.startsWith(stub.baseUrl + "/hls/"))
        val paths = stub.requests.drop(before).map { it.path }.filter { "playback" in it || "reward" in it }
        assertEquals(
            listOf("/api/v1/playback/session", "/api/v1/ads/reward/start", "/api/v1/ads/reward/confirm", "/api/v1/playback/session"),
            paths,
        )
    }

    @Test
    fun seriesOpensEpisodesAndOnlyTheFreeOnePlays() {
        rule.onNodeWithText("Film / Dizi").performClick()
        rule.waitForText("Kuzey Yolu")
        rule.onNodeWithText("series · 2023").assertExists()
        rule.onNodeWithText("Kuzey Yolu").performClick()
        rule.waitForText("S1E2 Yol Ayrımı", substring = true)
        rule.onNodeWithText("FREE").assertExists()
        rule.onNodeWithText("S1E1 Başlangıç", substring = true).performScrollTo().performClick()
        rule.waitUntil(15_000) { startedPlayerUrl() != null }
        shadowOf(rule.activity).nextStartedActivity
        // An episode gets no unlock: NEED_AD is shown as the screen's error.
        val before = stub.requests.size
        rule.onNodeWithText("S1E2 Yol Ayrımı", substring = true).performScrollTo().performClick()
        rule.waitForText("NEED_AD:", substring = true)
        assertTrue(stub.requests.drop(before).none { "reward" in it.path })
        assertEquals(null, startedPlayerUrl())
    }
}
