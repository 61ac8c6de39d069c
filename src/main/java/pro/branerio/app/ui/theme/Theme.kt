/*
 * Maps the color constants onto two Material 3 color schemes and wraps content in MaterialTheme
 * with one of them, picked by a dark-mode flag. Both schemes are built once and shared by every
 * call.
 */
package pro.branerio.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not set here keep the darkColorScheme defaults.
 */
private val darkScheme = darkColorScheme(
    primary         = InatColors.AccentPrimary,
    onPrimary       = Color.White,
    secondary       = InatColors.AccentPrimaryEnd,
    background      = InatColors.BgCanvas,
    onBackground    = InatColors.TextPrimary,
    surface         = InatColors.BgSurface,
    onSurface       = InatColors.TextPrimary,
    error           = InatColors.Error,
)

private val lightScheme = lightColorScheme(
    primary         = InatColors.LightAccent,
    onPrimary       = Color.White,
    secondary       = InatColors.AccentPrimaryEnd,
    background      = InatColors.LightBgCanvas,
    onBackground    = InatColors.LightTextPrimary,
    surface         = InatColors.LightBgSurface,
    onSurface       = InatColors.LightTextPrimary,
    error           = InatColors.Error,
)

/**
 * darkTheme defaults to the system setting read during composition, so callers pass it only to
 * force a mode: true picks darkScheme and false picks lightScheme.
 */
@Composable
fun BraneRioProTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Composables inside content read the chosen colors through MaterialTheme.colorScheme.
    MaterialTheme(
        colorScheme = if (darkTheme) darkScheme else lightScheme,
        content     = content,
    )
}
