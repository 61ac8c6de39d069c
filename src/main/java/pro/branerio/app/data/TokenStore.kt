/*
 * Keeps the signed-in user's access token, name, email, premium and ads flags, plus a guest token
 * and a last session id, in a single preferences store. The store is opened once, when the object
 * is built, and every property reads and writes it directly. Each write goes through apply, so the
 * new value can be read at once while the disk write happens later. saveUserSession and clearAuth
 * change several keys in one edit, so they land together.
 */
package pro.branerio.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class TokenStore(context: Context) {
    /**
     * The store uses an AES-256-GCM master key, with keys encrypted deterministically (SIV) so
     * lookups by name still work. If any step of creating it throws, an ordinary private file with
     * a different name is used instead, and values saved in one file are not seen in the other.
     */
    private val prefs: SharedPreferences = try {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            "branerio_secure",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    } catch (_: Throwable) {
        context.getSharedPreferences("branerio_secure_fallback", Context.MODE_PRIVATE)
    }

    var accessToken: String?
        get() = prefs.getString(KEY_ACCESS, null)
        set(v) {
            // A null value removes the key, so the getter then returns null again.
            if (v == null) prefs.edit().remove(KEY_ACCESS).apply() else prefs.edit().putString(KEY_ACCESS, v).apply()
        }

    var guestToken: String?
        get() = prefs.getString(KEY_GUEST, null)
        set(v) {
            prefs.edit().putString(KEY_GUEST, v).apply()
        }

    var lastSessionId: String?
        get() = prefs.getString(KEY_SESSION, null)
        set(v) {
            if (v == null) prefs.edit().remove(KEY_SESSION).apply() else prefs.edit().putString(KEY_SESSION, v).apply()
        }

    var userName: String?
        get() = prefs.getString(KEY_NAME, null)
        set(v) {
            if (v == null) prefs.edit().remove(KEY_NAME).apply() else prefs.edit().putString(KEY_NAME, v).apply()
        }

    var userEmail: String?
        get() = prefs.getString(KEY_EMAIL, null)
        set(v) {
            if (v == null) prefs.edit().remove(KEY_EMAIL).apply() else prefs.edit().putString(KEY_EMAIL, v).apply()
        }

    /**
     * If no value is stored, or it was removed by clearAuth, this reads false.
     */
    var premium: Boolean
        get() = prefs.getBoolean(KEY_PREMIUM, false)
        set(v) = prefs.edit().putBoolean(KEY_PREMIUM, v).apply()

    /**
     * If no value is stored, this reads true, which is the same value clearAuth writes.
     */
    var ads: Boolean
        get() = prefs.getBoolean(KEY_ADS, true)
        set(v) = prefs.edit().putBoolean(KEY_ADS, v).apply()

    /**
     * A token made only of whitespace, such as " ", counts as logged out.
     */
    val isLoggedIn: Boolean get() = !accessToken.isNullOrBlank()

    /**
     * All five values go into one editor and one apply, so a reader never sees a new token paired
     * with the old name or flags.
     */
    fun saveUserSession(token: String, name: String, email: String, premium: Boolean, ads: Boolean) {
        prefs.edit()
            .putString(KEY_ACCESS, token)
            .putString(KEY_NAME, name)
            .putString(KEY_EMAIL, email)
            .putBoolean(KEY_PREMIUM, premium)
            .putBoolean(KEY_ADS, ads)
            .apply()
    }

    /**
     * Removes the login values and resets ads to true, which makes premium read false. The guest
     * token and last session id stay stored.
     */
    fun clearAuth() {
        prefs.edit()
            .remove(KEY_ACCESS)
            .remove(KEY_NAME)
            .remove(KEY_EMAIL)
            .remove(KEY_PREMIUM)
            .putBoolean(KEY_ADS, true)
            .apply()
    }

    companion object {
        private const val KEY_ACCESS = "access_token"
        private const val KEY_ADS = "ads"
        private const val KEY_EMAIL = "user_email"
        private const val KEY_GUEST = "guest_token"
        private const val KEY_NAME = "user_name"
        private const val KEY_PREMIUM = "premium"
        private const val KEY_SESSION = "last_session_id"
    }
}
