/*
 * Drives the profile tab through Compose UI tests against the stub server. It covers registering,
 * logging out and back in, the form's validation messages, a failed profile refresh, leaving the
 * tab during a slow refresh, and how auth error bodies map to ApiException. Steps go through the
 * rule's clickText, waitForText and waitFor helpers, and fill waits for a field's label before
 * typing into it. State is checked both on screen and directly through TokenStore, which is the
 * same store the screens use.
 */
package pro.branerio.app

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import pro.branerio.app.data.ApiException
import pro.branerio.app.data.CatalogApi
import pro.branerio.app.data.TokenStore
import stubs.StubServer

@RunWith(AppTestRunner::class)
class ProfileTest {
    @get:Rule
    val rule = appRule()

    @Before
    fun toasts() = prepareLoopersOnIoThreads()

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh address and registering
     * on the shared stub server never meets an account left by an earlier test.
     */
    private val email = "user${System.nanoTime()}@example.com"

    /**
     * Waiting first covers fields that appear only after recomposition. performTextInput adds to
     * the text already in the field, and formChecksAndTheServersErrorAreShown relies on this.
     */
    private fun fill(label: String, text: String) {
        rule.waitForText(label)
        rule.onNodeWithText(label).performTextInput(text)
    }

    @Test
    fun registersShowsProfileLogsOutAndLogsIn() {
        rule.clickText("Profil")
        rule.clickText("Hesap yok mu? Kayıt ol", scroll = true)
        fill("Ad", "Deniz")
        fill("E-posta", email)
        fill("Şifre", "gizli-sifre")
        rule.clickText("Kayıt ol", scroll = true)
        rule.waitForText("Ücretsiz plan")
        rule.onNodeWithText("Deniz").assertExists()
        rule.onNodeWithText(email).assertExists()

        rule.clickText("Çıkış yap", scroll = true)
        rule.waitForText("Hesabın var mı? Giriş yap")
        // Logging out must clear the stored session, not just change the screen.
        assertFalse(TokenStore(rule.activity).isLoggedIn)
        rule.clickText("Hesabın var mı? Giriş yap", scroll = true)

        // Only the password is typed, so this login succeeds only if the form still holds the
        // email entered at registration.
        fill("Şifre", "gizli-sifre")
        rule.clickText("Giriş yap", scroll = true)
        rule.waitForText("Hesabın")
        rule.onNodeWithText("Deniz").assertExists()
    }

    @Test
    fun formChecksAndTheServersErrorAreShown() {
        rule.clickText("Profil")
        // Tapping with an empty form must fail the local check before any request is sent.
        rule.clickText("Giriş yap", scroll = true)
        rule.waitForText("E-posta ve en az 8 karakter şifre gerekli")
        fill("E-posta", email)
        // "kisa" is 4 characters, under the 8 that the message asks for.
        fill("Şifre", "kisa")
        rule.clickText("Giriş yap", scroll = true)
        rule.waitForText("E-posta ve en az 8 karakter şifre gerekli")
        // This is appended to "kisa", giving "kisa-uzatildi", 13 characters, which passes the
        // local check. The server then rejects the login because this address was never
        // registered.
        fill("Şifre", "-uzatildi")
        rule.clickText("Giriş yap", scroll = true)
        rule.waitForText("E-posta veya şifre hatalı")
        rule.clickText("Hesap yok mu? Kayıt ol", scroll = true)
        // The name is left empty here, so registration stops at the name check.
        rule.clickText("Kayıt ol", scroll = true)
        rule.waitForText("Ad gerekli")
    }

    @Test
    fun aFailedProfileRefreshDropsTheSessionButKeepsTheGuestToken() {
        val tokens = TokenStore(rule.activity)
        tokens.guestToken = "guest-1"
        // This stores a user session whose token the stub rejects, with ads=false. After the
        // refresh fails, the assertions require that the user and name are cleared, that ads is
        // true again, and that the guest token is left as it was.
        tokens.saveUserSession("expired-token", "Eski", "eski@example.com", premium = true, ads = false)
        rule.clickText("Profil")
        rule.waitForText("Misafir veya giriş")
        assertFalse(tokens.isLoggedIn)
        assertNull(tokens.userName)
        assertTrue(tokens.ads)
        assertEquals("guest-1", tokens.guestToken)
    }

    @Test
    fun leavingTheProfileDuringItsRefreshKeepsTheSession() {
        val tokens = TokenStore(rule.activity)
        // Registering through the API puts a session in TokenStore before the UI opens, so the
        // profile tab starts logged in and refreshes.
        CatalogApi(tokens).register("Deniz", email, "gizli-sifre")
        val stub = StubServer.shared
        // This holds the /api/v1/me reply for 1,500 ms, long enough to leave the tab while the
        // request is still in flight.
        stub.delays["/api/v1/me"] = 1_500
        try {
            // Counting the requests first means only the /me calls made after the tab opens are
            // matched below.
            val before = stub.requests.size
            rule.clickText("Profil")
            // Both parts must hold: the profile is showing and its /me request has gone out, so
            // the tab switch happens inside the delay.
            rule.waitFor { rule.onAllNodesWithText("Hesabın").fetchSemanticsNodes().isNotEmpty() && stub.requests.drop(before).any { it.path == "/api/v1/me" } }
            rule.clickText("Canlı")
            // The channels come after the late profile reply.
            rule.waitForText("Haber 24")
            // The extra real time and the wait for idle let any handling of the late reply finish
            // before the session is checked.
            Thread.sleep(500)
            rule.waitForIdle()
            assertTrue(tokens.isLoggedIn)
        } finally {
            // The stub server is shared, so the delay is removed even if an assertion fails.
            stub.delays.remove("/api/v1/me")
        }
    }

    @Test
    fun authErrorBodiesBecomeApiExceptions() {
        val api = CatalogApi(TokenStore(rule.activity))
        api.register("Ece", email, "gizli-sifre")
        // This expects the call to throw an ApiException with code "AUTH" and returns its message.
        // No exception, or any other type, makes the cast fail and so fails the test.
        fun message(call: () -> Unit) = (runCatching(call).exceptionOrNull() as ApiException).let { assertEquals("AUTH", it.code); it.message!! }
        // {message}, {errors}, {error:{message}}
        assertEquals("Bu e-posta zaten kayıtlı", message { api.register("Ece", email, "gizli-sifre") })
        // "kisa" is too short for the server, whose error names the password field.
        assertTrue(message { api.register("Ece", "yeni-$email", "kisa") }.contains("password"))
        assertEquals("E-posta veya şifre hatalı", message { api.login(email, "yanlis-sifre") })
    }
}
