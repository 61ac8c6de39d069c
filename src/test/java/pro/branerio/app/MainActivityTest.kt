/*
 * Checks through a Compose rule that the main screen opens on five tabs and that the Profil tab
 * shows the login form.
 */
package pro.branerio.app

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = appRule()

    @Test
    fun opensWithFiveTabs() {
        listOf("Ana Sayfa", "Canlı", "Film / Dizi", "Listem", "Profil").forEach {
            // onFirst is used because a label may match more than one node.
            rule.onAllNodesWithText(it).onFirst().assertExists()
        }
    }

    @Test
    fun profileTabShowsLoginForm() {
        rule.clickText("Profil")
        rule.waitForText("E-posta")
        rule.onNodeWithText("Giriş yap").assertExists()
    }
}
