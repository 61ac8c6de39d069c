/*
 * Holds the fixed ARGB color constants from which the theme builds its dark and light Material
 * color schemes.
 */
package pro.branerio.app.ui.theme

import androidx.compose.ui.graphics.Color

object InatColors {
    // Dark canvas
    val BgCanvas       = Color(0xFF0B1020)
    val BgSurface      = Color(0xFF121826)
    val BgElevated     = Color(0xFF1A2235)

    // Accent
    val AccentPrimary    = Color(0xFF8B5CF6)
    /**
     * Used as the secondary color in both schemes, so it also shows in light mode.
     */
    val AccentPrimaryEnd = Color(0xFF6366F1)

    // Semantic
    val Live           = Color(0xFFEF4444)
    val TextPrimary    = Color(0xFFFFFFFF)
    val TextSecondary  = Color(0xFF9AA3B5)
    val Success        = Color(0xFF22C55E)
    /**
     * Used as the error color in both the dark and light schemes.
     */
    val Error          = Color(0xFFF87171)

    // Light canvas
    val LightBgCanvas      = Color(0xFFF4F6FA)
    val LightBgSurface     = Color(0xFFFFFFFF)
    /**
     * Same value as BgCanvas, so the dark background and the light-mode text share one color.
     */
    val LightTextPrimary   = Color(0xFF0B1020)
    val LightTextSecondary = Color(0xFF5B6475)
    val LightAccent        = Color(0xFF7C3AED)
}
