/*
 * Drives the list screens of com.dornelor.dizilist and com.dornelor.dizilla under Robolectric
 * against the shared stub server. It checks which rows each screen shows, which Intent a row click
 * starts and which requests reach the stub. A test starts a screen with start and its extras, then
 * waits through rows or started for the main looper to deliver the loaded data. Some tests also
 * launch the started player and wait for it to play. Tests that loop over screens reset
 * ShadowToast first, so the latest toast belongs to the screen just started, and Build.TAGS swaps
 * are undone in finally.
 */
package pro.branerio.app

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dornelor.dizilist.DiziList
import com.dornelor.dizilist.FilmList
import com.dornelor.dizilist.SDrmList
import com.dornelor.dizilla.DizillaList
import com.dornelor.dizilla.DizillaPlay
import com.dornelor.pro.PlayerActivity
import com.dornelor.pro.PlayerActivity5
import com.dornelor.pro.R
import common.AppConstants
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubs.StubServer

/** The list screens (com.dornelor.dizilist, com.dornelor.dizilla) against the stub's pages. */
@RunWith(AppTestRunner::class)
class ListsTest {
    /**
     * One server serves all tests and its request logs keep growing across them, which is why some
     * tests take the log's size first and drop the earlier entries.
     */
    private val stub = StubServer.shared
    /**
     * Browser user-agent string that DizillaPlay is expected to put in the player Intent itself,
     * since its own Intent carries no userAgent extra.
     */
    private val firefox = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:73.0) Gecko/20100101 Firefox/73.0"

    @Before
    fun setUp() = installAacDecoder()

    /**
     * setup drives the activity through create, start and resume, so the screen's loading has
     * begun by the time the activity is returned.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    /**
     * These are the four extras a list screen reads and passes on: the list source as streamUrl,
     * plus istekYap, userAgent and referer.
     */
    private fun listExtras(url: String) =
        Intent().putExtra("streamUrl", url).putExtra("istekYap", "liste.test").putExtra("userAgent", "ListeTest/1.0").putExtra("referer", "https://liste.test/")

    /** The rows the list shows, once it shows some (or once its progress bar is gone). */
    private fun rows(activity: Activity, atLeast: Int = 1): List<TextView> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerviewid)!!
        // Stops waiting either when at least atLeast rows are laid out or when the progress bar is
        // gone, so a load that ends empty or fails does not wait forever; with atLeast 0, any
        // visible list passes.
        waitOnMainLooper { (list.visibility == View.VISIBLE && list.childCount >= atLeast) || activity.findViewById<View>(R.id.progressBar)!!.visibility == View.GONE }
        // The list must be visible even when only the progress bar's condition held, so an empty
        // result means an empty list on screen rather than a hidden one.
        waitOnMainLooper { list.visibility == View.VISIBLE }
        // Only rows the RecyclerView has laid out are returned, and each row must be a TextView or
        // the cast throws.
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    /**
     * Takes the first row whose text equals name exactly; with no such row, first throws
     * NoSuchElementException.
     */
    private fun click(activity: Activity, name: String) =
        rows(activity).first { it.text.toString() == name }.performClick()

    private fun started(activity: Activity): Intent {
        // peek leaves the Intent queued while waiting, and nextStartedActivity then removes it, so
        // each call consumes one started activity.
        waitOnMainLooper { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    private fun playToReady(intent: Intent): PlayerActivity {
        // Only PlayerActivity is accepted here; the DiziList test expects PlayerActivity5 and
        // builds it by hand instead.
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        val player = launchPlayer(intent)
        // 20_000 is passed as awaitPlaying's limit, since the player must fetch and decode the
        // stub's stream before it plays.
        awaitPlaying(20_000) { player.exoPlayer() }
        return player
    }

    @Test
    fun diziListListsTheStreamsOfItsExtraAndAClickOpensThePinnedPlayer() {
        // DiziList takes its channels as a JSON array carried in streamUrl itself, not as a URL to
        // fetch. Each entry's name becomes a row, and its host and sha travel on as playHost and
        // playSH1; for example, Kanal 2 gives localhost and sha256/BBBB.
        val streams = """[{"name":"Kanal 1","host":"localhost","sha":"sha256/AAAA","url":"${stub.baseUrl}/hls/live-test/index.m3u8?k=1"},
            {"name":"Kanal 2","host":"localhost","sha":"sha256/BBBB","url":"${stub.baseUrl}/hls/live-test/index.m3u8?k=2"}]"""
        val list = start(DiziList::class.java, listExtras(streams))
        assertEquals(listOf("Kanal 1", "Kanal 2"), rows(list, 2).map { it.text.toString() })
        click(list, "Kanal 2")
        val intent = started(list)
        assertEquals(PlayerActivity5::class.java.name, intent.component!!.className)
        assertEquals("com.google.android.exoplayer.demo.action.VIEW", intent.action)
        assertEquals("${stub.baseUrl}/hls/live-test/index.m3u8?k=2", intent.dataString)
        assertEquals("localhost", intent.getStringExtra("playHost"))
        assertEquals("sha256/BBBB", intent.getStringExtra("playSH1"))
        // istekYap, userAgent and referer come through from the list's own extras unchanged.
        assertEquals("liste.test", intent.getStringExtra("istekYap"))
        assertEquals("ListeTest/1.0", intent.getStringExtra("userAgent"))
        assertEquals("https://liste.test/", intent.getStringExtra("referer"))
        assertEquals("Kanal 2", intent.getStringExtra("channelName"))
        // Built directly rather than through playToReady, which only accepts PlayerActivity.
        val player = Robolectric.buildActivity(PlayerActivity5::class.java, intent).setup().get()
        awaitPlaying(20_000) { player.exoPlayer() }
    }

    @Test
    fun diziListsGateShowsTheRootDialogAndLoadsNothing() {
        // Build.TAGS is a static field that outlives this test, so it is saved here and written
        // back in finally.
        val tags = Build.TAGS
        // A comma list that contains test-keys is enough for the gate to treat the device as
        // rooted.
        ReflectionHelpers.setStaticField(Build::class.java, "TAGS", "release-keys,test-keys")
        try {
            val list = start(DiziList::class.java, listExtras("""[{"name":"Kanal 1","host":"h","sha":"s","url":"u"}]"""))
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertTrue(dialog.isShowing)
            assertEquals(list.getString(R.string.root_yasak_baslik), shadowOf(dialog).title)
            assertEquals(list.getString(R.string.root_yasak), shadowOf(dialog).message)
            // The dialog is not cancelable, so it cannot be dismissed to reach the list, and the
            // list stays GONE.
            assertFalse(shadowOf(dialog).isCancelable)
            assertEquals(View.GONE, list.findViewById<View>(R.id.recyclerviewid)!!.visibility)
        } finally {
            ReflectionHelpers.setStaticField(Build::class.java, "TAGS", tags)
        }
    }

    @Test
    fun filmListListsTheStubsFilmsAndAClickPlaysOneWithTheListsHeaders() {
        val list = start(FilmList::class.java, listExtras("${stub.baseUrl}/lists/films"))
        // FilmList fetches the page at streamUrl and shows the stub's three films in page order.
        assertEquals(listOf("Sessiz Liman", "Kuzey Yolu", "Mavi Koy"), rows(list, 3).map { it.text.toString() })
        click(list, "Kuzey Yolu")
        val intent = started(list)
        // Each film carries its own stream URL, so the second film plays the URL ending in film=2.
        assertEquals("${stub.baseUrl}/hls/live-test/index.m3u8?film=2", intent.dataString)
        // The request log is shared, so only entries added after this point are searched for the
        // player's playlist fetch.
        val before = stub.requests.size
        playToReady(intent)
        // path excludes the query, so the request with ?film=2 matches this plain path.
        val hls = stub.requests.drop(before).first { it.path == "/hls/live-test/index.m3u8" }
        // The list extras reach the player as headers: istekYap as X-Requested-With, referer as
        // Referer and userAgent as User-Agent.
        assertEquals("liste.test", hls.headers["X-Requested-With"])
        assertEquals("https://liste.test/", hls.headers["Referer"])
        assertEquals("ListeTest/1.0", hls.headers["User-Agent"])
    }

    @Test
    fun filmListsRegexPairsOnlyThePrettyPrintedShape() {
        val list = start(FilmList::class.java, listExtras("${stub.baseUrl}/lists/films/compact"))
        // The compact page yields no rows and no toast, so an unmatched page is not reported the
        // way a failed request is.
        assertEquals(emptyList<TextView>(), rows(list, 0))
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun filmListAndDizillaListReportAFailedRequestAndShowTheirEmptyList() {
        for (type in listOf(FilmList::class.java, DizillaList::class.java)) {
            // Reset for each screen, so the toast read below is the one this screen posted.
            ShadowToast.reset()
            // Port 1 on the loopback address refuses the connection, which makes the request fail.
            val list = start(type, listExtras("http://127.0.0.1:1/lists/films"))
            assertEquals(emptyList<TextView>(), rows(list, 0))
            assertEquals(list.getString(R.string.data_error), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun dizillaListPairsEachSeasonsNameWithItsUrlAndAClickOpensDizillaPlay() {
        val list = start(DizillaList::class.java, listExtras("${stub.baseUrl}/lists/dizilla/dizi/kuzey-yolu"))
        // DizillaList shows one row per season found on the series page, each paired with that
        // season's URL.
        assertEquals(listOf("1. Sezon", "2. Sezon", "3. Sezon", "4. Sezon"), rows(list, 4).map { it.text.toString() })
        click(list, "3. Sezon")
        val intent = started(list)
        assertEquals(DizillaPlay::class.java.name, intent.component!!.className)
        assertEquals("3. Sezon", intent.getStringExtra("a_name"))
        // The passed URL keeps every slash escaped as backslash-slash, so DizillaPlay receives the
        // escaped form; dizillaPlay below builds the same shape.
        assertEquals("${stub.baseUrl}/lists/dizilla/sezon/3".replace("/", "\\/"), intent.getStringExtra("a_url"))
    }

    /**
     * Starts DizillaPlay with the extras DizillaList would send for the given season, with the
     * URL's slashes escaped the same way.
     */
    private fun dizillaPlay(season: Int): DizillaPlay = start(
        DizillaPlay::class.java,
        Intent().putExtra("a_name", "$season. Sezon").putExtra("a_url", "${stub.baseUrl}/lists/dizilla/sezon/$season".replace("/", "\\/")),
    )

    @Test
    fun dizillaPlayFollowsTheEmbedToTheFileListOverHttpsAndPlaysThe720pFile() {
        val play = dizillaPlay(1)
        // DizillaPlay starts the player itself, so the first started Intent is the play request.
        val intent = started(play)
        assertEquals("com.google.android.exoplayer.demo.action.VIEW", intent.action)
        assertEquals("${stub.baseUrl}/hls/live-test/index.m3u8?q=720p", intent.dataString)
        // These two values come from DizillaPlay rather than from any extra, since its Intent
        // carries only a_name and a_url.
        assertEquals("dizilla.net", intent.getStringExtra("istekYap"))
        assertEquals(firefox, intent.getStringExtra("userAgent"))
        assertEquals("1. Sezon", intent.getStringExtra("channelName"))
        // stub.lists logs "METHOD path" strings, and containsAll checks that both the embed page
        // and its file list were fetched, in any order.
        assertTrue(stub.lists.requests.containsAll(listOf("GET /lists/dizilla/embed/1", "GET /lists/dizilla/files/1.json")))
        playToReady(intent)
    }

    @Test
    fun dizillaPlayPrefers720pThen360pThen1080pAndShowsDataErrorWithoutAFile() {
        // The season 2 and season 3 pages lead to 360p and 1080p, in line with the 720p, 360p,
        // 1080p order of preference named by the test.
        assertEquals("${stub.baseUrl}/hls/live-test/index.m3u8?q=360p", started(dizillaPlay(2)).dataString)
        assertEquals("${stub.baseUrl}/hls/live-test/index.m3u8?q=1080p", started(dizillaPlay(3)).dataString)
        // Season 4 offers no file, so no screen starts and the wait is on the toast instead.
        val none = dizillaPlay(4)
        waitOnMainLooper { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(none.getString(R.string.data_error), ShadowToast.getTextOfLatestToast())
        // Null means DizillaPlay started nothing.
        assertNull(shadowOf(none).nextStartedActivity)
    }

    @Test
    fun dizillaPlayReportsAPageWithoutPlayerAndAPlayerWithoutFileList() {
        // The films page has no player to follow, and season 5's player has no file list; both
        // must end in data_error with nothing started.
        for (url in listOf("${stub.baseUrl}/lists/films", "${stub.baseUrl}/lists/dizilla/sezon/5")) {
            ShadowToast.reset()
            val play = start(DizillaPlay::class.java, Intent().putExtra("a_name", "5. Sezon").putExtra("a_url", url))
            waitOnMainLooper { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(play.getString(R.string.data_error), ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(play).nextStartedActivity)
        }
    }

    @Test
    fun sDrmListListsTheConfiguredStreamsAndAClickPlaysTheOnesPage() {
        // The configuration over HTTPS, where AppConstants pins the stub's certificate for localhost.
        assertEquals("localhost", AppConstants.PINNED_HOST)
        // SDrmList reads its configuration URL from istekYap, so this value overrides the one from
        // listExtras; here it points at the stub's HTTPS base.
        val list = start(SDrmList::class.java, listExtras("unused").putExtra("istekYap", "${stub.lists.httpsBase}/lists/sdrm/config"))
        assertEquals(listOf("Kanal A", "Kanal B", "Haber C"), rows(list, 3).map { it.text.toString() })
        // Once the list has loaded, AppConstants.DRM_URL2 and DRM_SHA are expected to hold the
        // stub's HTTPS kanal base and its pin.
        assertEquals("${stub.lists.httpsBase}/lists/sdrm/kanal/", AppConstants.DRM_URL2)
        assertEquals(stub.lists.pin, AppConstants.DRM_SHA)
        click(list, "Kanal B")
        val intent = started(list)
        // Kanal B's page, at DRM_URL2 plus b, leads to the stream ending in kanal=b.
        assertEquals("${stub.baseUrl}/hls/live-test/index.m3u8?kanal=b", intent.dataString)
        // istekYap here is the package name, not the configuration URL that went in; userAgent and
        // referer pass through unchanged.
        assertEquals("com.dornelor.pro", intent.getStringExtra("istekYap"))
        assertEquals("ListeTest/1.0", intent.getStringExtra("userAgent"))
        assertEquals("https://liste.test/", intent.getStringExtra("referer"))
        assertEquals("Kanal B", intent.getStringExtra("channelName"))
        assertTrue(stub.lists.requests.containsAll(listOf("GET /lists/sdrm/streams", "GET /lists/sdrm/kanal/b")))
        playToReady(intent)
    }

    @Test
    fun sDrmConfigurationIsEncryptedTwiceWithTheTokenOfTheRequest() {
        // Both tokens used here are 16 characters long, and the same token is sent as both token
        // and confirm.
        val token = "Ab3dEf6hIj9kLm2n"
        val reply = OkHttpClient().newCall(
            Request.Builder().url("${stub.baseUrl}/lists/sdrm/config")
                .post(RequestBody.create(MediaType.get(AppConstants.MEDIA_TYPE), "token=$token&confirm=$token")).build(),
        ).execute().body()!!.string()
        // Decrypting the reply once yields two base64-like parts joined by a colon; decrypting
        // that again with the same token yields the JSON configuration.
        val once = SDrmList.decrypt(token, reply)
        assertTrue(once.matches(Regex("[A-Za-z0-9+/=\\s]+:[A-Za-z0-9+/=\\s]+")))
        val config = JSONObject(SDrmList.decrypt(token, once))
        assertEquals("${stub.lists.httpsBase}/lists/sdrm/streams", config.getString("SSprDrmUrl"))
        // A different token must give a different first layer, so the reply depends on the token
        // that was sent.
        assertNotEquals(once, SDrmList.decrypt("another-token-16", reply))
    }

    @Test
    fun sDrmListTakesTheProxyWhenTheDirectRequestIsRefused() {
        // The size is taken first so that only this test's entries are read.
        val before = stub.lists.requests.size
        val list = start(SDrmList::class.java, listExtras("unused").putExtra("istekYap", "${stub.baseUrl}/lists/sdrm/blocked"))
        assertEquals(listOf("Kanal A", "Kanal B", "Haber C"), rows(list, 3).map { it.text.toString() })
        val seen = stub.lists.requests.drop(before)
        // Filtering on blocked must give exactly one direct POST followed by one through the
        // proxy, so the proxy is tried once and only after the direct request is refused.
        assertEquals(listOf("POST /lists/sdrm/blocked", "POST /lists/sdrm/blocked (proxy)"), seen.filter { "blocked" in it })
    }

    @Test
    fun sDrmListReportsAnUnreadableConfigurationAndServersOutOfReach() {
        // An unreadable configuration (directly, then through the proxy); its server out of reach both
        // ways; the stream list's server out of reach both ways.
        for (config in listOf("${stub.baseUrl}/lists/films", "http://127.0.0.1:1/lists/sdrm/config", "${stub.baseUrl}/lists/sdrm/unreachable")) {
            ShadowToast.reset()
            // Every case must end in the data_error_connection toast and a hidden progress bar.
            val list = start(SDrmList::class.java, listExtras("unused").putExtra("istekYap", config))
            waitOnMainLooper { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(list.getString(R.string.data_error_connection), ShadowToast.getTextOfLatestToast())
            assertEquals(View.GONE, list.findViewById<View>(R.id.progressBar)!!.visibility)
        }
        // The unreadable films page was posted both directly and through the proxy before it was
        // reported.
        assertTrue(stub.lists.requests.containsAll(listOf("POST /lists/films", "POST /lists/films (proxy)")))
    }
}
