/*
 * Top-level Compose screen: a tab row above a content area that shows the screen for the selected
 * AppTab. The selected tab is kept in saveable state, so it survives recreation such as rotation.
 * Tapping a tab, or on a TV UI its focus-aware click, sets that state. The when below then
 * recomposes the content.
 */
package pro.branerio.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import pro.branerio.app.ui.focus.rememberIsTvUi
import pro.branerio.app.ui.focus.tvFocusClickable
import pro.branerio.app.ui.navigation.AppTab
import pro.branerio.app.ui.screens.LiveCatalogScreen
import pro.branerio.app.ui.screens.PlaceholderScreen
import pro.branerio.app.ui.screens.ProfileScreen
import pro.branerio.app.ui.screens.VodCatalogScreen

/**
 * Gives the string resource for each tab's title. The when has no else, so a new AppTab entry
 * fails to compile until it gets a label.
 */
private val AppTab.label: Int
    get() = when (this) {
        AppTab.Home -> R.string.tab_home
        AppTab.Live -> R.string.tab_live
        AppTab.Vod -> R.string.tab_vod
        AppTab.MyList -> R.string.tab_mylist
        AppTab.Profile -> R.string.tab_profile
    }

@Composable
fun InatAppRoot() {
    var current by rememberSaveable { mutableStateOf(AppTab.Home) }
    val isTv = rememberIsTvUi()
    Surface(Modifier.fillMaxSize().systemBarsPadding(), color = MaterialTheme.colorScheme.background) {
        Column {
            // Selection is by ordinal. This matches the drawing order because the tabs come from
            // AppTab.entries in declaration order.
            TabRow(selectedTabIndex = current.ordinal) {
                AppTab.entries.forEach { tab ->
                    val title = stringResource(tab.label)
                    Tab(
                        selected = tab == current,
                        onClick = { current = tab },
                        text = { Text(title) },
                        // On a TV UI the D-pad focus ring marks the tab that OK would open.
                        modifier = if (isTv) Modifier.tvFocusClickable { current = tab } else Modifier,
                    )
                }
            }
            // weight(1f) gives the content all the height left under the tab row.
            Column(Modifier.weight(1f)) {
                when (current) {
                    // Home and MyList share the placeholder, each titled with its own tab label.
                    AppTab.Home, AppTab.MyList -> PlaceholderScreen(stringResource(current.label), stringResource(R.string.app_name))
                    AppTab.Live -> LiveCatalogScreen()
                    AppTab.Vod -> VodCatalogScreen()
                    AppTab.Profile -> ProfileScreen()
                }
            }
        }
    }
}
