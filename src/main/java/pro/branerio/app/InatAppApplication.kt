/*
 * On app start, sets the IPv4 preference property, then fetches the bootstrap config on a
 * background coroutine, logging any failure as a warning.
 */
package pro.branerio.app

import com.dornelor.pro.MyApplication
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pro.branerio.app.data.BootstrapApi

class InatAppApplication : MyApplication() {
    override fun onCreate() {
        super.onCreate()
        System.setProperty("java.net.preferIPv4Stack", "true")
        // The IO dispatcher keeps the blocking HTTP call off the main thread, and runCatching
        // stops a failed fetch from crashing startup.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { BootstrapApi.fetch() }
                .onFailure { Log.w("InatApp", "bootstrap: ${it.message}") }
        }
    }
}
