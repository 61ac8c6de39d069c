/*
 * Downloads a bootstrap configuration over HTTP and checks an Ed25519 detached signature before
 * fully trusting it. fetch reads the `data` envelope and, when a signature and a built-in public
 * key both exist, passes the payload to verifyDetached. verifyDetached re-serialises the payload
 * through canonicalJson and canonicalValue into key-sorted, space-free JSON and verifies the
 * signature over those bytes. The outcome is packed into Config, where forceUpdate can only be
 * true for a verified payload.
 */
package pro.branerio.app.data

import android.util.Base64
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import net.i2p.crypto.eddsa.EdDSAEngine
import net.i2p.crypto.eddsa.EdDSAPublicKey
import net.i2p.crypto.eddsa.spec.EdDSANamedCurveTable
import net.i2p.crypto.eddsa.spec.EdDSAPublicKeySpec
import org.json.JSONArray
import org.json.JSONObject
import pro.branerio.app.BuildConfig

object BootstrapApi {
    private const val TAG = "BootstrapApi"

    /** GET /api/v1/bootstrap; JSON → `data` envelope {payload, signature}. */
    fun fetch(): Config {
        // A system property can override the base URL, and trailing slashes are trimmed so the
        // joined path never gets a double slash.
        val base = System.getProperty("branerio.bootstrap.base", "https://api.bootstrap.example").trimEnd('/')
        val url = URL("$base/api/v1/bootstrap")
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.connectTimeout = 15_000
        conn.readTimeout = 15_000
        conn.setRequestProperty("Accept", "application/json")
        conn.setRequestProperty("X-Client", "android")
        // Reading responseCode sends the request; a non-2xx body is read from errorStream so the
        // parse below still sees the server's reply.
        val code = conn.responseCode
        val body = BufferedReader(
            InputStreamReader(
                if (code in 200..299) conn.inputStream else conn.errorStream,
                StandardCharsets.UTF_8,
            ),
        ).use { it.readText() }
        // A missing or non-object `data` key throws JSONException, which propagates to the caller.
        val data = JSONObject(body).getJSONObject("data")
        val unsigned = data.optBoolean("unsigned", false) || !data.has("signature")
        // An absent payload becomes an empty object, so every field below falls back to its
        // default.
        val payloadJson = data.optJSONObject("payload") ?: JSONObject()
        val publicB64 = BuildConfig.BOOTSTRAP_ED25519_PUBLIC_B64
        // An unsigned response, a blank built-in key or a missing signature skips verification,
        // leaving verified false.
        val verified = if (unsigned || publicB64.isBlank() || !data.has("signature")) {
            false
        } else {
            verifyDetached(payloadJson, data.getString("signature"), publicB64)
        }
        // The other fields are taken from the payload even when it is unverified.
        val config = Config(
            unsigned = unsigned,
            verified = verified,
            configVersion = payloadJson.optInt("config_version", 1),
            apiBases = jsonStringList(payloadJson.optJSONArray("api_bases")),
            minAppVersion = payloadJson.optInt("min_app_version", 1),
            forceUpdate = payloadJson.optBoolean("force_update", false) && verified,
        )
        Log.i(TAG, "bootstrap unsigned=${config.unsigned} verified=${config.verified} ver=${config.configVersion} force=${config.forceUpdate}")
        return config
    }

    /**
     * Bad Base64, a wrong key length or any engine error returns false instead of throwing.
     */
    private fun verifyDetached(payload: JSONObject, signatureB64: String, publicB64: String): Boolean = try {
        // The signer's bytes must match exactly: any difference in key order, spacing or escaping
        // fails verification.
        val message = canonicalJson(payload).toByteArray(Charsets.UTF_8)
        val sig = Base64.decode(signatureB64, Base64.DEFAULT)
        val pub = Base64.decode(publicB64, Base64.DEFAULT)
        val spec = EdDSANamedCurveTable.getByName("Ed25519")
        val key = EdDSAPublicKey(EdDSAPublicKeySpec(pub, spec))
        val engine = EdDSAEngine(MessageDigest.getInstance(spec.hashAlgorithm))
        engine.initVerify(key)
        engine.update(message)
        engine.verify(sig)
    } catch (e: Exception) {
        Log.w(TAG, "verify fail: ${e.message}")
        false
    }

    /** Канонический JSON: ключи отсортированы, разделители `,` `:` без пробелов. */
    private fun canonicalJson(obj: JSONObject): String {
        // Sorting makes the output independent of iteration order, e.g. {"b":1,"a":2} becomes
        // {"a":2,"b":1}.
        val keys = obj.keys().asSequence().toList().sorted()
        return "{" + keys.joinToString(",") { key ->
            "${JSONObject.quote(key)}:${canonicalValue(obj.get(key))}"
        } + "}"
    }

    /**
     * quote escapes '/' as '\/', and replace undoes that, so "a/b" serialises as "a/b".
     */
    private fun canonicalValue(value: Any?): String = when (value) {
        null, JSONObject.NULL -> "null"
        is Boolean -> if (value) "true" else "false"
        is Number -> JSONObject.numberToString(value)
        is String -> JSONObject.quote(value).replace("\\/", "/")
        is JSONArray -> "[" + (0 until value.length()).joinToString(",") { canonicalValue(value.get(it)) } + "]"
        is JSONObject -> canonicalJson(value)
        else -> JSONObject.quote(value.toString()).replace("\\/", "/")
    }

    /**
     * A missing array gives an empty list, and each element is read with getString.
     */
    private fun jsonStringList(arr: JSONArray?): List<String> {
        if (arr == null) return emptyList()
        return (0 until arr.length()).map { arr.getString(it) }
    }

    /**
     * Result of one bootstrap call. verified is false whenever unsigned is true, and forceUpdate
     * is false whenever verified is false.
     */
    data class Config(
        val unsigned: Boolean,
        val verified: Boolean,
        val configVersion: Int,
        val apiBases: List<String>,
        val minAppVersion: Int,
        val forceUpdate: Boolean,
    )
}
