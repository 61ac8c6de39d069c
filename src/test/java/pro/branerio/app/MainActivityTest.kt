package pro.branerio.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensWithFiveTabs() {
        listOf("Ana Sayfa", "Canlı", "Film / Dizi", "Listem", "Profil").forEach {
            rule.onAllNodesWithText(it).onFirst().assertExists()
        }
    }

    @Test
    fun profileTabShowsLoginForm() {
        rule.onNodeWithText("Profil").performClick()
        rule.onNodeWithText("E-posta").assertExists()
        rule.onNodeWithText("Giriş yap").assertExists()
    }
}
