/*
 * Checks that starting the application fetches the bootstrap payload and logs it once. It also
 * checks that BootstrapApi.fetch honours force_update only from a payload it can verify, whether
 * the stub signs that payload or not.
 */
package pro.branerio.app

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog
import pro.branerio.app.data.BootstrapApi
import stubs.StubServer

@RunWith(AppTestRunner::class)
class BootstrapTest {
    private val stub = StubServer.shared

    @Test
    fun applicationStartFetchesAndLogsTheBootstrap() {
        // Asking for the application context creates the application, and its start sends the
        // bootstrap request to the stub.
        ApplicationProvider.getApplicationContext<InatAppApplication>()
        waitOnMainLooper { ShadowLog.getLogsForTag("BootstrapApi").isNotEmpty() }
        // single() also fails if the start logged more than one line.
        assertEquals("bootstrap unsigned=false verified=false ver=1 force=false", ShadowLog.getLogsForTag("BootstrapApi").single().msg)
    }

    @Test
    fun onlyAVerifiedPayloadIsTrusted() {
        // The application's own start request first, so that it reads the settings as served.
        waitOnMainLooper { ShadowLog.getLogsForTag("BootstrapApi").isNotEmpty() }
        // Signed with the stub's own key, not the one the app holds: read, but not verified.
        stub.bootstrap["force_update"] = true
        try {
            val signed = BootstrapApi.fetch()
            assertFalse(signed.unsigned)
            assertFalse(signed.verified)
            assertFalse(signed.forceUpdate)
            assertEquals(listOf(stub.baseUrl), signed.apiBases)
            // With signing off, the payload is read as unsigned, and force_update is still
            // ignored.
            stub.signBootstrap = false
            val unsigned = BootstrapApi.fetch()
            assertTrue(unsigned.unsigned)
            assertFalse(unsigned.verified)
            assertFalse(unsigned.forceUpdate)
        } finally {
            // The shared stub keeps its settings across tests, so both are restored.
            stub.bootstrap["force_update"] = false
            stub.signBootstrap = true
        }
    }
}
