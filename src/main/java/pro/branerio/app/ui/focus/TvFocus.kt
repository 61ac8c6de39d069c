/*
 * Helpers for TV-style navigation. isTelevisionUi decides whether the device should be treated as
 * a TV. rememberIsTvUi caches that answer in composition for each Context. tvFocusClickable makes
 * an element clickable and draws a 2 dp accent ring while it holds focus, for example when it is
 * reached with a D-pad.
 */
package pro.branerio.app.ui.focus

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import pro.branerio.app.ui.theme.InatColors

/**
 * Returns true when the current UI mode is television. Otherwise it falls back to checking for the
 * leanback system feature, so the result does not depend on the mode alone.
 */
fun Context.isTelevisionUi(): Boolean {
    val ui = getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
    if (ui?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) return true
    return packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
}

/** Кликабельный модификатор с рамкой при фокусе (D-pad на ТВ). */
@Composable
fun Modifier.tvFocusClickable(
    enabled: Boolean = true,
    onClick: () -> Unit,
): Modifier {
    // Remembered per call site, so each element tracks its own focus.
    var focused by remember { mutableStateOf(false) }
    val ring = if (focused) InatColors.AccentPrimary else Color.Transparent
    // onFocusChanged comes before clickable so that it sees the focus of the clickable element.
    // The border stays 2 dp wide and only its colour changes between accent and transparent.
    return this
        .onFocusChanged { focused = it.isFocused }
        .border(2.dp, ring)
        .clickable(enabled = enabled, onClick = onClick)
}

/**
 * Runs the check again only when the Context changes, not on every recomposition.
 */
@Composable
fun rememberIsTvUi(): Boolean {
    val ctx = LocalContext.current
    return remember(ctx) { ctx.isTelevisionUi() }
}
