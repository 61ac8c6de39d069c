/*
 * Launches the app or a single screen under Robolectric as a command-line tool, drives it through
 * steps, and dumps what resulted. start picks one of three modes from the `activity` property:
 * Compose steps on MainActivity, a started service, or a named activity with view steps. Every
 * mode that opens a screen passes it through follow, which opens each screen it started in turn.
 * The texts list gathers lines in order from launch, follow, startService and report, and report
 * writes the lines out last with a screenshot. settle is the shared wait between steps, driven by
 * the Compose clock when a Compose rule is in use.
 */
package pro.branerio.app

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import cn.jzvd.Jzvd
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.Player
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubs.StubServer

/** Robolectric runs no service that a screen binds: each service of this app that gives a binder is created and bound. */
@Suppress("UNCHECKED_CAST")
fun bindAppServices() {
    // Each service in the manifest is created and asked for a binder. A non-null binder is
    // registered with the shadow application for that component, so a screen's bindService
    // connects to it. Services that fail to load or create, or that return null, are skipped.
    val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_SERVICES).services.orEmpty().forEach { info ->
        runCatching { Robolectric.buildService(Class.forName(info.name) as Class<Service>).create().get().onBind(Intent()) }.getOrNull()
            ?.let { shadowOf(app).setComponentNameAndServiceForBindService(android.content.ComponentName(app, info.name), it) }
    }
}

/**
 * The start command (not one of the tests): `mvn -B test -Dtest=StartApp -Dsteps="..."`. The
 * runner starts the stub server. Without `-Dactivity` this opens MainActivity and performs the
 * steps (separated by `;`: a text to click, or `Label=text` to type into a field). With
 * `-Dactivity=<class>` it starts that activity (or service) with an Intent of `-Daction`, `-Ddata`
 * and `-Dextras="k=v;..."` (`k:bool=true`, `k:int=1` for other types; `{stub}` stands for the stub
 * server's base URL), then performs the steps on its views (a text or `#id` to click, `Label=text`
 * to type into the field of that hint or id). Each screen that a step starts is opened in turn.
 * It writes target/start/screen.png and target/start/texts.txt (visible texts, toasts, dialogs,
 * notifications, started intents and the player's state).
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * A null or blank value selects Compose mode on MainActivity.
     */
    private val named: String? = System.getProperty("activity")?.takeIf { it.isNotBlank() }

    @get:Rule
    val rule: TestRule = if (named == null) appRule() else RuleChain.emptyRuleChain()

    /**
     * This is the settle time after each step and screen, in real milliseconds.
     */
    private val waitMs = System.getProperty("wait")?.toLongOrNull() ?: 3_000
    private val texts = mutableListOf<String>()

    private fun settle(ms: Long = waitMs) {
        // With a Compose rule each round advances its clock one frame. advanceTimeByFrame returns
        // Unit, so the `?:` idles the main looper only when there is no Compose rule. At 3,000 ms
        // with a 20 ms sleep each round, this comes to about 150 rounds.
        val compose = rule as? AndroidComposeTestRule<*, *>
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            compose?.mainClock?.advanceTimeByFrame() ?: shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * `{rtmp}` is replaced too, with the stub's RTMP base.
     */
    private fun stubbed(value: String) = value.replace("{stub}", StubServer.shared.baseUrl).replace("{rtmp}", StubServer.shared.screens.rtmpBase)

    private fun namedIntent(): Intent = Intent().apply {
        setClassName(ApplicationProvider.getApplicationContext<Context>(), named!!)
        System.getProperty("action")?.let { action = it }
        System.getProperty("data")?.let { data = Uri.parse(stubbed(it)) }
        // Parts without "=" are dropped, and each pair splits at its first "=", so values may
        // contain "=". For example, "n:int=1" puts Int 1 under "n"; a non-numeric :int value
        // throws.
        System.getProperty("extras").orEmpty().split(";").filter { "=" in it }.forEach { pair ->
            val (key, value) = pair.split("=", limit = 2).let { it[0] to stubbed(it[1]) }
            when {
                key.endsWith(":bool") -> putExtra(key.removeSuffix(":bool"), value.toBoolean())
                key.endsWith(":int") -> putExtra(key.removeSuffix(":int"), value.toInt())
                else -> putExtra(key, value)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity {
        // The screen is recorded before it is built, so a screen that crashes on setup still
        // appears in the list.
        texts += "screen: ${intent.component!!.className}"
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // After setup the screen's players get a chance to become ready or fail, and each one's
        // state is recorded.
        return Robolectric.buildActivity(type, intent).setup().get().also {
            waitForPlayer(it)
            players(it).forEach { player -> texts += "player reached state=${player.playbackState}" }
        }
    }

    @Test
    fun start() {
        // Both helpers run here instead of in @Before because this is the only test.
        installAacDecoder()
        prepareLoopersOnIoThreads()
        // Blank parts are dropped, so a trailing ";" is harmless.
        val steps = System.getProperty("steps").orEmpty().split(";").filter { it.isNotBlank() }
        var current: Activity? = null
        if (named == null) {
            val compose = rule as AndroidComposeTestRule<*, *>
            settle()
            steps.forEach { step ->
                val (label, text) = if ("=" in step) step.split("=", limit = 2) else listOf(step, null)
                // Matching by substring and taking the last match lets a short label pick a node
                // even when the same text appears more than once.
                compose.waitForText(label!!, substring = true)
                val node = compose.onAllNodesWithText(label, substring = true).onLast()
                if (text != null) {
                    node.performTextInput(text)
                } else {
                    // Tabs lie in no scrolling list; content may lie below the small screen.
                    runCatching { node.performScrollTo() }
                    node.performClick()
                }
                settle()
            }
            current = follow(compose.activity)
        } else if (Service::class.java.isAssignableFrom(Class.forName(named))) {
            startService(System.getProperty("download")?.let { downloadIntent(stubbed(it)) } ?: namedIntent())
        } else {
            // Binders are registered before launch so a screen that binds in onCreate finds its
            // service.
            bindAppServices()
            current = follow(launch(namedIntent()))
            steps.forEach { step ->
                // "open:<class>" starts that screen anew in the same app process (its next start).
                current = follow(if (step.startsWith("open:")) launch(Intent().setClassName(current!!, step.removePrefix("open:"))) else step(current!!, step))
            }
        }
        // current stays null in service mode, and report then writes only the texts and a 1×1
        // image.
        report(current)
    }

    /** Opens, in turn, each screen of this app that the activity started. */
    private fun follow(activity: Activity): Activity {
        settle()
        var now = activity
        while (true) {
            // Robolectric removes each started intent from its queue as it is read, so every
            // started screen is handled once.
            val next = shadowOf(now).nextStartedActivity ?: break
            // Following stops at an intent for another package, or for a class that cannot load,
            // such as a system viewer. That intent is recorded as a "started:" line with its
            // action, data, type and class.
            if (next.component?.packageName != now.packageName || runCatching { Class.forName(next.component!!.className) }.isFailure) {
                texts += "started: ${next.action} ${next.data} ${next.type ?: ""}".trim() + (next.component?.let { " ${it.className}" } ?: "")
                break
            }
            now = launch(next)
            settle()
        }
        // This reads only the next service in Robolectric's queue, so at most one started service
        // is reported per call.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedService?.let {
            texts += "service: ${it.component?.className ?: it.action}"
        }
        return now
    }

    /** `-Ddownload=<url>`: the add-download intent of the named DownloadService for that stream, titled with its URL. */
    @Suppress("UNCHECKED_CAST")
    private fun downloadIntent(url: String): Intent = DownloadService.buildAddDownloadIntent(
        ApplicationProvider.getApplicationContext(), Class.forName(named!!) as Class<DownloadService>,
        DownloadRequest.Builder(url, Uri.parse(url)).setData(url.toByteArray()).build(), false,
    )

    @Suppress("UNCHECKED_CAST")
    private fun startService(intent: Intent) {
        texts += "service: ${intent.component!!.className}"
        validateNetwork()
        // The start command is given flags 0 and start id 1.
        Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().startCommand(0, 1)
        settle()
    }

    /** A text or `#id` to click (in the showing dialog first), or `Label=text` for the field of that hint or id. */
    private fun step(activity: Activity, step: String): Activity {
        // The showing dialog's views are searched first, so a dialog button wins over a same-named
        // view on the screen behind it.
        val roots = listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, activity.window.decorView)
        val (label, text) = if ("=" in step) step.split("=", limit = 2) else listOf(step, null)
        val view = roots.firstNotNullOfOrNull { find(it, label!!, field = text != null) }
            ?: error("no view shows \"$label\"")
        if (text != null) {
            (view as EditText).setText(text)
        } else {
            // This walks up from the matched view to the nearest clickable view, itself included,
            // so text inside a clickable row still clicks the row.
            generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable }?.performClick()
                ?: error("\"$label\" is not clickable")
        }
        settle()
        return activity
    }

    private fun find(view: View, label: String, field: Boolean): View? {
        // Invisible views and their whole subtrees are skipped.
        if (view.visibility != View.VISIBLE) return null
        // The id's entry name is looked up to match "#name" and field ids; views with generated
        // ids that have no entry get null.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val match = when {
            // For fields, the label matches the hint or the bare id name, without "#".
            field -> view is EditText && (view.hint?.toString() == label || id == label)
            label.startsWith("#") -> id == label.substring(1)
            else -> (view is TextView && view.text.toString() == label) || view.contentDescription?.toString() == label
        }
        if (match) return view
        // The search is depth-first in child order, so the first match in layout order wins.
        return (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), label, field) } }
    }

    /** The Player fields of the activity and of its fragments (a details screen plays in a fragment). */
    private fun players(activity: Activity): List<Player> =
        (listOf<Any>(activity) + ((activity as? androidx.fragment.app.FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()))
            .mapNotNull { it.exoPlayer() }

    private fun waitForPlayer(activity: Activity) {
        runCatching {
            waitOnMainLooper(20_000) {
                // all() is true on an empty list, so a screen without players stops waiting at
                // once. Any timeout after 20 s is swallowed by runCatching, and reporting goes on.
                activity.isFinishing || players(activity).all { it.playbackState == Player.STATE_READY || it.playerError != null }
            }
        }
    }

    private fun report(activity: Activity?) {
        val out = File("target/start").apply { mkdirs() }
        activity?.let { players(it) }?.forEach {
            texts += "player state=${it.playbackState} error=${it.playerError?.message} url=${it.currentMediaItem?.playbackProperties?.uri}"
        }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { texts += "dialog:"; viewTexts(it, texts) }
        activity?.let { texts += "-- ${it.javaClass.simpleName}${if (it.isFinishing) " (finishing)" else ""}"; viewTexts(it.window.decorView, texts) }
        ShadowToast.getTextOfLatestToast()?.let { texts += "toast: $it" }
        val notifications = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)
        shadowOf(notifications).allNotifications.forEach {
            texts += "notification: ${it.extras.getCharSequence(Notification.EXTRA_TITLE)} / ${it.extras.getCharSequence(Notification.EXTRA_TEXT) ?: it.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)}"
        }
        ShadowLog.getLogsForTag("BootstrapApi").forEach { texts += "log: ${it.msg}" }
        // Without an activity (service mode) a 1×1 bitmap is written, so screen.png always exists.
        val screen = activity?.let { draw(it) } ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        File(out, "screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(out, "texts.txt").writeText(texts.joinToString("\n", postfix = "\n"))
        println(texts.joinToString("\n"))
    }

    private fun semanticsTexts(node: SemanticsNode, into: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { into += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { into += "[${it.text}]" }
        node.children.forEach { semanticsTexts(it, into) }
    }

    private fun viewTexts(view: View, into: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        // Compose roots are read through their semantics tree, since their text is not held in
        // child views.
        if (view is ViewRootForTest) semanticsTexts(view.semanticsOwner.unmergedRootSemanticsNode, into)
        if (view is WebView) into += "webview: ${shadowOf(view).lastLoadedUrl} headers=${shadowOf(view).lastAdditionalHttpHeaders} userAgent=${view.settings.userAgentString}"
        if (view is Jzvd) into += "jiaozi: state=${view.state} url=${view.jzDataSource?.currentUrl}"
        // Fields are written in brackets with any error. A TextView that has been laid out at zero
        // width is left out because it shows nothing.
        if (view is EditText) into += "[${view.text}]${view.error?.let { " error: $it" } ?: ""}" else if (view is TextView && view.text.isNotBlank() && !(view.isLaidOut && view.width == 0)) into += view.text.toString()
        if (view is ViewGroup) (0 until view.childCount).forEach { viewTexts(view.getChildAt(it), into) }
    }

    private fun draw(activity: Activity): Bitmap {
        val root = activity.window.decorView
        // createBitmap rejects zero sizes, which a decor view that was never laid out would have,
        // so each side is at least 1.
        return Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            .also { root.draw(Canvas(it)) }
    }
}
