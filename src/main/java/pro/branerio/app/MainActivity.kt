/*
 * Sole activity shown here: it enables edge-to-edge drawing and hands all UI to the InatAppRoot
 * composable inside the app theme.
 */
package pro.branerio.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import pro.branerio.app.ui.theme.BraneRioProTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so content is laid out behind the system bars from the first
        // frame.
        enableEdgeToEdge()
        setContent {
            BraneRioProTheme {
                InatAppRoot()
            }
        }
    }
}
