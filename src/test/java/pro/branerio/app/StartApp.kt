package pro.branerio.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.dornelor.pro.PlayerActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * The start command (not one of the tests): `mvn -B test -Dtest=StartApp -Dsteps="..."`. The
 * runner starts the stub server; this opens MainActivity, performs the steps (separated by `;`:
 * a text to click, or `Label=text` to type into a field), opens the player if a step started it,
 * and writes target/start/screen.png and target/start/texts.txt.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val rule = appRule()

    private fun settle(ms: Long = 3_000) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            rule.mainClock.advanceTimeByFrame()
            Thread.sleep(20)
        }
    }

    @Test
    fun start() {
        installAacDecoder()
        prepareLoopersOnIoThreads()
        settle()
        System.getProperty("steps").orEmpty().split(";").filter { it.isNotBlank() }.forEach { step ->
            val (label, text) = if ("=" in step) step.split("=", limit = 2) else listOf(step, null)
            rule.waitForText(label!!, substring = true)
            val node = rule.onAllNodesWithText(label, substring = true).onLast()
            if (text != null) {
                node.performTextInput(text)
            } else {
                // Tabs lie in no scrolling list; content may lie below the small screen.
                runCatching { node.performScrollTo() }
                node.performClick()
            }
            settle()
        }
        val out = File("target/start").apply { mkdirs() }
        val texts = mutableListOf<String>()
        val started = shadowOf(rule.activity).nextStartedActivity
        val screen = if (started?.component?.className == PlayerActivity::class.java.name) {
            val player = launchPlayer(started)
            runCatching { waitOnMainLooper { player.exoPlayer()?.let { it.playbackState == 3 || it.playerError != null } ?: player.isFinishing } }
            texts += "player state=${player.exoPlayer()?.playbackState} error=${player.exoPlayer()?.playerError?.message} url=${started.getStringExtra("hls_url")}"
            ShadowAlertDialog.getLatestAlertDialog()?.let { texts += "dialog: ${shadowOf(it).title} / ${shadowOf(it).message}" }
            viewTexts(player.window.decorView, texts)
            draw(player)
        } else {
            semanticsTexts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode(), texts)
            draw(rule.activity)
        }
        ShadowToast.getTextOfLatestToast()?.let { texts += "toast: $it" }
        ShadowLog.getLogsForTag("BootstrapApi").forEach { texts += "log: ${it.msg}" }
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
        if (view is TextView && view.text.isNotBlank()) into += view.text.toString()
        if (view is ViewGroup) (0 until view.childCount).forEach { viewTexts(view.getChildAt(it), into) }
    }

    private fun draw(activity: Activity): Bitmap {
        val root = activity.window.decorView
        return Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            .also { root.draw(Canvas(it)) }
    }
}
