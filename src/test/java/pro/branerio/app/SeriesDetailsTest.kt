/*
 * Builds SeriesDetailsActivity with an "Id" extra and waits up to 2 seconds for it to finish. It
 * then checks the toast and the stub's record of account calls.
 */
package pro.branerio.app

import android.content.Intent
import com.dornelor.pro.R
import com.dornelor.pro.SeriesDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import stubs.StubServer

/** SeriesDetails' companion-app licence check stays in force: started here, it refuses and fetches nothing. */
@RunWith(AppTestRunner::class)
class SeriesDetailsTest {
    @Test
    fun theLicenceCheckRefusesAndTheSeriesIsNotFetched() {
        val activity = Robolectric.buildActivity(SeriesDetailsActivity::class.java, Intent().putExtra("Id", "1")).setup().get()
        waitOnMainLooper(2_000) { activity.isFinishing }
        assertEquals(activity.getString(R.string.nologin), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        // The stub's account side logs each call by method name, so the check is that neither
        // series nor episode data was requested.
        assertTrue(StubServer.shared.account.calls.none { it.method == "get_single_series" || it.method == "get_episodes" })
    }
}
