/*
 * Exercises the search and related grid screens and the details screens they open. Each test
 * starts a screen with string extras, waits for the grid, and checks its items and the request the
 * stub recorded. It then clicks an item and checks the details intent; for movies and channels it
 * also plays the stream until the player is ready. Every controller a test starts is kept in
 * started and torn down after the test, and the AAC decoder is installed before each test, since
 * the details screens play the stub's stream.
 */
package pro.branerio.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dornelor.pro.MovieDetailsActivity
import com.dornelor.pro.R
import com.dornelor.pro.RelatedAllChannelActivity
import com.dornelor.pro.RelatedAllMovieActivity
import com.dornelor.pro.RelatedAllSeriesActivity
import com.dornelor.pro.SearchAllChannelActivity
import com.dornelor.pro.SearchAllMovieActivity
import com.dornelor.pro.SearchAllSeriesActivity
import com.dornelor.pro.TVDetailsActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.StubServer

/** The search and related grids and the details screens they open, against the stub's single-endpoint API. */
@RunWith(AppTestRunner::class)
class GridsTest {
    private val stub = StubServer.shared
    private val started = mutableListOf<ActivityController<*>>()

    @Before
    fun decoders() = installAacDecoder()

    /** Their players stop, so that no stream goes on loading into the next tests. */
    @After
    fun close() = started.forEach { it.pause().stop().destroy() }

    /**
     * Each extra is put as a string, and the controller is recorded before setup() runs.
     */
    private fun <T : Activity> start(type: Class<T>, vararg extras: Pair<String, String>): T =
        Robolectric.buildActivity(type, Intent().apply { extras.forEach { putExtra(it.first, it.second) } }).also { started += it }.setup().get()

    /**
     * Walks the view tree depth first in child order and keeps each non-blank TextView text; any
     * other leaf view gives nothing. A movie item gives [Türkçe, Sessiz Liman], because its
     * language view comes before its title.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The grid's items, once the reply is in: each item's texts (its title first, for a movie its language too). */
    private fun grid(activity: Activity, atLeast: Int): RecyclerView {
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        // childCount counts the item views laid out, not the adapter's items, so atLeast must not
        // exceed what the grid shows at once.
        waitOnMainLooper { grid.visibility == View.VISIBLE && grid.adapter != null && grid.childCount >= atLeast }
        return grid
    }

    /**
     * Each item's title is its last text, so [Türkçe, Sessiz Liman] gives Sessiz Liman; an item
     * with no text is left out.
     */
    private fun titles(grid: RecyclerView) = (0 until grid.childCount).mapNotNull { texts(grid.getChildAt(it)).lastOrNull() }

    /**
     * Clicks the first laid-out item whose texts include the title; first throws if no item does.
     */
    private fun click(grid: RecyclerView, title: String): Unit =
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { title in texts(it) }.let { it.performClick(); Unit }

    private fun started(activity: Activity): Intent {
        // Peeks until a screen has started, then takes its intent off the list, so the next call
        // waits for a new one.
        waitOnMainLooper { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Parses the stored request JSON of the last call with that method name; last throws if there
     * is none.
     */
    private fun lastRequest(method: String) = JSONObject(stub.account.calls.last { it.method == method }.request)

    private fun toolbarTitle(activity: Activity) = activity.findViewById<Toolbar>(R.id.toolbar)!!.title.toString()

    /** Opens the details screen of the intent and waits until its player fragment plays the item's stream. */
    private fun <T : AppCompatActivity> playsToReady(type: Class<T>, intent: Intent, title: String): T {
        // awaitPlaying waits for the player of the fragment in playerView; a movie and a channel
        // are both expected to play the stub's live-test playlist.
        assertEquals(type.name, intent.component!!.className)
        val details = Robolectric.buildActivity(type, intent).also { started += it }.setup().get()
        val player = awaitPlaying(20_000) { details.supportFragmentManager.findFragmentById(R.id.playerView)?.exoPlayer() }
        assertEquals("${stub.baseUrl}/hls/live-test/index.m3u8", player.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertEquals(title, details.findViewById<TextView>(R.id.textTitle)!!.text.toString())
        return details
    }

    @Test
    fun searchAllMovieListsTheMatchesAndAClickOpensMovieDetailsWhichPlaysTheMovie() {
        val activity = start(SearchAllMovieActivity::class.java, "search" to "liman")
        val grid = grid(activity, 2)
        assertEquals(listOf("Sessiz Liman", "Liman Işıkları"), titles(grid))
        assertEquals(listOf("Türkçe", "Sessiz Liman"), texts(grid.getChildAt(0)))
        assertEquals(activity.getString(R.string.search), toolbarTitle(activity))
        // The search text and page 1 are what the screen sent for its first page.
        val request = lastRequest("get_search_movies")
        assertEquals("liman", request.getString("search_text"))
        assertEquals(1, request.getInt("page"))
        click(grid, "Sessiz Liman")
        val intent = started(activity)
        assertEquals("101", intent.getStringExtra("Id"))
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks that flag alone, whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        playsToReady(MovieDetailsActivity::class.java, intent, "Sessiz Liman")
        // Once the details screen has opened, the stub has received its get_single_movie request
        // for the clicked id.
        assertEquals("101", lastRequest("get_single_movie").getString("movie_id"))
    }

    @Test
    fun searchAllSeriesListsTheMatchesAndAClickOpensSeriesDetails() {
        val activity = start(SearchAllSeriesActivity::class.java, "search" to "kuzey")
        val grid = grid(activity, 2)
        assertEquals(listOf("Kuzey Yolu", "Kuzey Rüzgârı"), titles(grid))
        assertEquals("kuzey", lastRequest("get_search_series").getString("search_text"))
        click(grid, "Kuzey Rüzgârı")
        val intent = started(activity)
        assertEquals("com.dornelor.pro.SeriesDetailsActivity", intent.component!!.className)
        assertEquals("2", intent.getStringExtra("Id"))
    }

    @Test
    fun searchAllChannelListsTheMatchesAndAClickOpensTvDetailsWhichPlaysTheChannel() {
        val activity = start(SearchAllChannelActivity::class.java, "search" to "haber")
        val grid = grid(activity, 3)
        assertEquals(listOf("Haber 24", "Haber Türk Canlı", "Ekonomi Haber"), titles(grid))
        click(grid, "Ekonomi Haber")
        val intent = started(activity)
        assertEquals("203", intent.getStringExtra("Id"))
        playsToReady(TVDetailsActivity::class.java, intent, "Ekonomi Haber")
        assertEquals("203", lastRequest("get_single_channel").getString("channel_id"))
    }

    @Test
    fun relatedAllMovieListsThePostsCategoryWithoutThePostAndAClickOpensMovieDetails() {
        val activity = start(RelatedAllMovieActivity::class.java, "postId" to "101", "postCatId" to "1")
        val grid = grid(activity, 2)
        // Post 101 itself is left out, leaving the two other items of category 1.
        assertEquals(listOf("Liman Işıkları", "Son Vapur"), titles(grid))
        assertEquals(activity.getString(R.string.related_movie), toolbarTitle(activity))
        val request = lastRequest("get_related_post")
        // The related request carries the post id, the type movie and the category id.
        assertEquals(listOf("101", "movie", "1"), listOf("post_id", "type", "cat_id").map { request.getString(it) })
        click(grid, "Son Vapur")
        val intent = started(activity)
        assertEquals(MovieDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals("103", intent.getStringExtra("Id"))
    }

    @Test
    fun relatedAllChannelReadsTheRelNamesAndAClickOpensTvDetails() {
        val activity = start(RelatedAllChannelActivity::class.java, "postId" to "201", "postCatId" to "1")
        val grid = grid(activity, 2)
        assertEquals(listOf("Haber Türk Canlı", "Ekonomi Haber"), titles(grid))
        assertEquals(activity.getString(R.string.related_channel), toolbarTitle(activity))
        assertEquals("channel", lastRequest("get_related_post").getString("type"))
        click(grid, "Haber Türk Canlı")
        val intent = started(activity)
        assertEquals(TVDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals("202", intent.getStringExtra("Id"))
    }

    @Test
    fun relatedAllSeriesFindsTheCategoryByThePostAloneAndAClickOpensSeriesDetails() {
        val activity = start(RelatedAllSeriesActivity::class.java, "postId" to "1")
        val grid = grid(activity, 2)
        assertEquals(listOf("Kuzey Rüzgârı", "Güney Kıyısı"), titles(grid))
        assertEquals(activity.getString(R.string.related_series), toolbarTitle(activity))
        val request = lastRequest("get_related_post")
        assertEquals("series", request.getString("type"))
        // isNull holds for a missing key as well as a JSON null, so the request names no category
        // and only the post id goes out.
        assertTrue(request.isNull("cat_id"))
        click(grid, "Güney Kıyısı")
        val intent = started(activity)
        assertEquals("com.dornelor.pro.SeriesDetailsActivity", intent.component!!.className)
        assertEquals("3", intent.getStringExtra("Id"))
    }

    @Test
    fun aReplyWithStatusShowsTheNotFoundView() {
        // Each screen gets a query or post that the stub finds nothing for; type.name in the
        // assertion names the screen that failed.
        for ((type, extras) in listOf<Pair<Class<out Activity>, Array<Pair<String, String>>>>(
            SearchAllMovieActivity::class.java to arrayOf("search" to "yok böyle bir film"),
            SearchAllChannelActivity::class.java to arrayOf("search" to "yok böyle bir kanal"),
            RelatedAllMovieActivity::class.java to arrayOf("postId" to "999", "postCatId" to "9"),
            RelatedAllChannelActivity::class.java to arrayOf("postId" to "999", "postCatId" to "9"),
        )) {
            val activity = start(type, *extras)
            val notFound = activity.findViewById<View>(R.id.lyt_not_found)!!
            // The wait needs the not-found view shown and the spinner gone; after that the grid
            // still has a null adapter.
            waitOnMainLooper { notFound.visibility == View.VISIBLE && activity.findViewById<View>(R.id.progressBar)!!.visibility == View.GONE }
            assertEquals(listOf(activity.getString(R.string.grid_not_found)), texts(notFound))
            assertEquals(type.name, null, activity.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter)
        }
    }

    @Test
    fun theChannelGridsLoadMoreFooterTakesTwoOfItsThreeColumns() {
        val activity = start(SearchAllChannelActivity::class.java, "search" to "haber")
        val grid = grid(activity, 3)
        val layout = grid.layoutManager as GridLayoutManager
        // The grid has three columns and each result takes one; position 3, just past the three
        // results, has view type 0 and takes two.
        assertEquals(3, layout.spanCount)
        assertEquals(listOf(1, 1, 1), (0 until 3).map { layout.spanSizeLookup.getSpanSize(it) })
        assertEquals(0, grid.adapter!!.getItemViewType(3))
        assertEquals(2, layout.spanSizeLookup.getSpanSize(3))
    }

    @Test
    fun aServerOutOfReachBothWaysIsReportedAndTheSpinnerStops() {
        val methods = listOf("get_search_movies", "get_search_series", "get_search_channels", "get_related_post")
        // With these methods in the stub's dropped set, no grid request gets an answer, and each
        // screen is expected to report that once both routes fail.
        stub.account.dropped += methods
        try {
            for ((type, extras) in listOf<Pair<Class<out Activity>, Array<Pair<String, String>>>>(
                SearchAllMovieActivity::class.java to arrayOf("search" to "liman"),
                SearchAllSeriesActivity::class.java to arrayOf("search" to "kuzey"),
                SearchAllChannelActivity::class.java to arrayOf("search" to "haber"),
                RelatedAllMovieActivity::class.java to arrayOf("postId" to "101", "postCatId" to "1"),
                RelatedAllChannelActivity::class.java to arrayOf("postId" to "201", "postCatId" to "1"),
            )) {
                // The toast count is reset for each screen, so the previous screen's toast cannot
                // end the wait.
                ShadowToast.reset()
                val activity = start(type, *extras)
                waitOnMainLooper { ShadowToast.shownToastCount() > 0 }
                assertEquals(type.name, activity.getString(R.string.data_error_connection), ShadowToast.getTextOfLatestToast())
                // After the failure the spinner is gone and the not-found view shows.
                assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar)!!.visibility)
                assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lyt_not_found)!!.visibility)
            }
        } finally {
            // The methods are taken out again in finally, since later tests share the stub.
            stub.account.dropped -= methods
        }
    }
}
