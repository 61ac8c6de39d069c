/*
 * Renders a full-screen page that centers a fixed brand label above a caller-supplied title and
 * subtitle, using theme colors and typography.
 */
package pro.branerio.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pro.branerio.app.ui.theme.InatColors

/**
 * Takes no modifier, so it always fills all available space and callers cannot size it.
 */
@Composable
fun PlaceholderScreen(title: String, subtitle: String) {
    // Padding follows background, so the 24dp inset is still painted in the background color.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(24.dp),
        contentAlignment = Alignment.Center
    ) {
        // The column centers each text horizontally, while the Box centers the whole column.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = "İnat TV Pro",
                color = InatColors.AccentPrimary,
                style = MaterialTheme.typography.labelLarge
            )
            // The 8dp top padding spaces this text, and the subtitle below it, from the line
            // above.
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.headlineMedium,
                modifier = Modifier.padding(top = 8.dp)
            )
            Text(
                text = subtitle,
                color = InatColors.TextSecondary,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
    }
}
