/*
 * Drives the sign-up, sign-in, forgot-password and update screens under Robolectric against the
 * shared stub server, and checks what each screen starts, toasts and shows against the calls the
 * stub records. Tests read stub.calls.size before acting, so they count only the calls their own
 * clicks caused. Statics pointed elsewhere, in AppConstants or Build.TAGS, are put back in finally
 * because they outlive the test. started() consumes each started intent, so the clicks and
 * started() calls must come in matching order.
 */
package pro.branerio.app

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import androidx.test.core.app.ApplicationProvider
import com.dornelor.pro.ForgotPasswordActivity
import com.dornelor.pro.MyApplication
import com.dornelor.pro.R
import com.dornelor.pro.SignInActivity
import com.dornelor.pro.SignUpActivity
import com.dornelor.pro.Update
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubs.AccountStub
import stubs.StubServer
import util.AesCipher
import util.AppConstants
import util.Base64Util

/** The account screens against the stub's single-endpoint API. */
@RunWith(AppTestRunner::class)
class AccountTest {
    private val stub = StubServer.shared.account
    /**
     * The address is new for each test instance, so an account that another test left in the
     * shared stub never matches it.
     */
    private val email = "user${System.nanoTime()}@example.com"
    private val password = "gizli-sifre"
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun registered() = stub.addAccount("Deniz", email, password)

    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * start-up work has run before the test types.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent()): T = Robolectric.buildActivity(type, intent).setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()

    /** The next screen that the app starts, once it does. */
    private fun started(): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call yields the next screen
        // in order; the wait covers screens that start only once a reply arrives.
        waitOnMainLooper { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    private fun toastAfter(calls: Int): String {
        // The wait needs a call recorded beyond calls and a toast shown; with calls = 3 it ends
        // only once a fourth call is in and a toast is up.
        waitOnMainLooper { stub.calls.size > calls && ShadowToast.shownToastCount() > 0 }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun signUpCreatesTheAccountAndReturnsToSignIn() {
        val activity = launch(SignUpActivity::class.java)
        activity.type(R.id.editText_name_register_activity, "Deniz")
        activity.type(R.id.editText_email_register_activity, email)
        activity.type(R.id.editText_password_register_activity, password)
        activity.click(R.id.button_register_activity)
        assertEquals(SignInActivity::class.java.name, started().component!!.className)
        assertEquals("Kayıt tamamlandı, giriş yapabilirsiniz", ShadowToast.getTextOfLatestToast())
        assertEquals("user_register", stub.calls.last().method)
        // The screen's own request has already added this email, so adding it again is expected to
        // report false.
        assertFalse(registered())
    }

    @Test
    fun signInChecksTheFormShowsTheServersMessageAndOpensTheOtherScreens() {
        registered()
        val activity = launch(SignInActivity::class.java)
        val calls = stub.calls.size
        activity.type(R.id.editText_email_login_activity, "deniz@")
        activity.type(R.id.editText_password_login_activity, password)
        activity.click(R.id.button_login_activity)
        // The malformed email is caught on the form: the field gets an error and no call reaches
        // the stub.
        assertNotNull(activity.findViewById<EditText>(R.id.editText_email_login_activity)!!.error)
        assertEquals(calls, stub.calls.size)

        activity.type(R.id.editText_email_login_activity, email)
        activity.type(R.id.editText_password_login_activity, "yanlis-sifre")
        activity.click(R.id.button_login_activity)
        // The toast carries the stub's message for a wrong password, and no session is set.
        assertEquals("Opps. \nE-posta veya şifre hatalı", toastAfter(calls))
        assertFalse(MyApplication.getInstance().isLoggedIn)

        // Each link starts its own screen, taken one by one by started(); skip both opens the main
        // screen and finishes sign-in.
        activity.click(R.id.textView_signup_login)
        assertEquals(SignUpActivity::class.java.name, started().component!!.className)
        activity.click(R.id.textView_forget_password_login)
        assertEquals(ForgotPasswordActivity::class.java.name, started().component!!.className)
        activity.click(R.id.button_skip_login_activity)
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun forgotPasswordShowsTheMessageForAnUnknownEmailAndReturnsToSignInForAKnownOne() {
        val activity = launch(ForgotPasswordActivity::class.java)
        val calls = stub.calls.size
        activity.type(R.id.editText_fp, email)
        activity.click(R.id.button_fp)
        // An unknown email gets the stub's message in a toast, the field is emptied, and the
        // loading dialog is no longer showing.
        assertEquals("Opps. \nBu e-posta ile kayıtlı hesap yok", toastAfter(calls))
        assertEquals("", activity.findViewById<EditText>(R.id.editText_fp)!!.text.toString())
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)

        registered()
        activity.type(R.id.editText_fp, email)
        activity.click(R.id.button_fp)
        assertEquals(SignInActivity::class.java.name, started().component!!.className)
        assertTrue(activity.isFinishing)
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun anEndpointAndProxyOutOfReachAreReportedAndTheLoadingDialogCloses() {
        // These four statics are shared by every test in the sandbox, so they are saved here and
        // restored in finally.
        val saved = listOf(AppConstants.requestPath, AppConstants.API_URL, AppConstants.proxyPort, AppConstants.PROXY_PORT)
        // The endpoint and the proxy port both point at port 1 on the loopback host, which the
        // test expects to refuse, so the direct call and its proxy retry both fail.
        AppConstants.requestPath = "http://127.0.0.1:1/"
        AppConstants.API_URL = "http://127.0.0.1:1/"
        AppConstants.proxyPort = "1"
        AppConstants.PROXY_PORT = "1"
        try {
            // Each entry is a screen with its field ids in form order; the last id is the submit
            // button, and three ids mean the form also has a password field.
            for ((type, fields) in listOf(
                SignInActivity::class.java to listOf(R.id.editText_email_login_activity, R.id.editText_password_login_activity, R.id.button_login_activity),
                ForgotPasswordActivity::class.java to listOf(R.id.editText_fp, R.id.button_fp),
            )) {
                // The toast count is cleared for each screen, so the previous screen's toast
                // cannot end the wait.
                ShadowToast.reset()
                val activity = launch(type)
                activity.type(fields[0], email)
                if (fields.size == 3) activity.type(fields[1], password)
                activity.click(fields.last())
                waitOnMainLooper { ShadowToast.shownToastCount() > 0 }
                assertEquals(activity.getString(R.string.data_error_connection), ShadowToast.getTextOfLatestToast())
                assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
            }
        } finally {
            AppConstants.requestPath = saved[0]
            AppConstants.API_URL = saved[1]
            AppConstants.proxyPort = saved[2]
            AppConstants.PROXY_PORT = saved[3]
        }
    }

    @Test
    fun updateDownloadsTheApkWithProgressAndHandsItToTheInstaller() {
        bindAppServices()
        val activity = launch(Update::class.java)
        activity.click(R.id.UpdateButton)
        // The finished download is handed on as an ACTION_VIEW intent typed as an APK; the bar
        // reads 100 and the stub saw the GET for the file.
        val install = started()
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.progressBar2)!!.progress)
        assertTrue(StubServer.shared.requests.any { it.method == "GET" && it.path == "/update.apk" })
    }

    @Test
    fun aRefusedEndpointSendsTheSameCallOnceThroughTheProxy() {
        registered()
        val endpoint = AppConstants.requestPath
        // Only the endpoint is put out of reach here, so the single call below can reach the stub
        // only by the proxy route.
        AppConstants.requestPath = "http://127.0.0.1:1/"
        try {
            // With isOtherScreen set, the test waits for this screen to finish rather than for
            // another one to start.
            val activity = launch(SignInActivity::class.java, Intent().putExtra("isOtherScreen", true))
            val calls = stub.calls.size
            activity.type(R.id.editText_email_login_activity, email)
            activity.type(R.id.editText_password_login_activity, password)
            activity.click(R.id.button_login_activity)
            waitOnMainLooper { activity.isFinishing }
            // Exactly one call follows the click, user_login, and the stub marks it as having come
            // through the proxy.
            assertEquals(listOf("user_login" to true), stub.calls.drop(calls).map { it.method to it.viaProxy })
            assertTrue(MyApplication.getInstance().isLoggedIn)
        } finally {
            AppConstants.requestPath = endpoint
        }
    }

    @Test
    fun aReplyIsEncryptedTwiceWithTheKeyOfItsRequest() {
        registered()
        // This is the request's own key; the reply is decrypted with it twice below.
        val key = "Ab3De6Gh9Jk2Mn5P"
        val json = JSONObject().put("method_name", "user_login").put("email", email).put("password", password)
        // The body is BODY_PREFIX followed by the JSON's UTF-8 bytes in Base64 without line
        // breaks, and the key travels in KEY_HEADER.
        val body = RequestBody.create(MediaType.parse(AppConstants.MEDIA_TYPE), AppConstants.BODY_PREFIX + Base64Util.encode(json.toString()))
        val request = Request.Builder().url(AppConstants.API_URL).addHeader(AppConstants.KEY_HEADER, key).post(body).build()
        val reply = OkHttpClient().newCall(request).execute().use { it.body()!!.string() }
        // The first decryption yields a string that AccountStub.SEPARATOR splits into two parts;
        // decrypting that whole string again with the same key yields the JSON reply.
        val once = AesCipher.decrypt(key, reply)
        assertEquals(2, once.split(AccountStub.SEPARATOR).size)
        val result = JSONObject(AesCipher.decrypt(key, once)).getJSONArray(AppConstants.RESPONSE_ARRAY).getJSONObject(0)
        assertEquals("Deniz", result.getString("name"))
        assertEquals(1, result.getInt("success"))
    }

    @Test
    fun rememberMeFillsTheFormOnTheNextStart() {
        registered()
        val first = launch(SignInActivity::class.java)
        first.type(R.id.editText_email_login_activity, email)
        first.type(R.id.editText_password_login_activity, password)
        first.findViewById<CheckBox>(R.id.checkbox_login_activity)!!.isChecked = true
        first.click(R.id.button_login_activity)
        assertEquals(MainActivity::class.java.name, started().component!!.className)

        // A new sign-in screen reads back what the first one stored: the box is ticked and both
        // fields are filled.
        val next = launch(SignInActivity::class.java)
        assertTrue(next.findViewById<CheckBox>(R.id.checkbox_login_activity)!!.isChecked)
        assertEquals(email, next.findViewById<EditText>(R.id.editText_email_login_activity)!!.text.toString())
        assertEquals(password, next.findViewById<EditText>(R.id.editText_password_login_activity)!!.text.toString())
    }

    @Test
    fun aRootedDeviceGetsTheGateDialogAndNoRequestGoesOut() {
        val tags = Build.TAGS
        // Build.TAGS is static final, so it is set through reflection; with test-keys the gate is
        // expected to treat the device as rooted, and finally restores the old value.
        ReflectionHelpers.setStaticField(Build::class.java, "TAGS", "test-keys")
        try {
            val activity = launch(ForgotPasswordActivity::class.java)
            val calls = stub.calls.size
            activity.type(R.id.editText_fp, email)
            activity.click(R.id.button_fp)
            // The gate's root dialog shows its title and message, and no call reaches the stub.
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertTrue(dialog.isShowing)
            assertEquals(activity.getString(R.string.root_yasak_baslik), shadowOf(dialog).title)
            assertEquals(activity.getString(R.string.root_yasak), shadowOf(dialog).message)
            assertEquals(calls, stub.calls.size)
        } finally {
            ReflectionHelpers.setStaticField(Build::class.java, "TAGS", tags)
        }
    }
}
