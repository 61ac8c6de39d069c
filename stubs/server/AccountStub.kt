// Stand-in for the older single-endpoint API that the account screens (SignIn, SignUp,
// ForgotPassword) and the grids speak: a POST to the endpoint whose body is "data=" + the Base64
// of a JSON object with method_name. Each method answers an array of result objects under "data";
// when the request carries a key (header X-Key) the reply's JSON is encrypted twice with it
// (AES/CBC, Base64(ciphertext) + ":" + Base64(iv), as util.AesCipher reads it), otherwise it is
// plain. It also serves the update APK, and answers as the HTTP proxy of the fallback: a request in
// proxy form (absolute URI) is answered here as the server behind the proxy would.
package stubs

import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

class AccountStub(private val stub: StubServer) {
    class Account(val id: Int, val name: String, val email: String, var password: String)
    class Call(val method: String, val viaProxy: Boolean, val request: String)

    private val accounts = ConcurrentHashMap<String, Account>()

    /** Every API call, for a test to see what came and which way. */
    val calls = CopyOnWriteArrayList<Call>()

    /** Methods whose calls it drops unanswered, directly and through the proxy, as a server out of reach would (for a test). */
    val dropped: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** method_name -> the result objects it answers; add a method by putting a handler here. */
    val methods = ConcurrentHashMap<String, (JSONObject) -> JSONArray>()

    init {
        methods["user_register"] = ::register
        methods["user_login"] = ::login
        methods["forgot_pass"] = ::forgotPassword
        // The settings that point util.AppConstants here; a value given on the command line stays.
        if (System.getProperty("dornelor.api.url") == null) System.setProperty("dornelor.api.url", "${stub.baseUrl}/")
        System.setProperty("dornelor.proxy.host", "127.0.0.1")
        System.setProperty("dornelor.proxy.port", stub.baseUrl.substringAfterLast(":"))
    }

    /** Answers the exchange if it is this API's (true), or leaves it to the caller (false). */
    fun serve(ex: HttpExchange): Boolean {
        val path = ex.requestURI.path
        val proxied = ex.requestURI.isAbsolute
        when {
            ex.requestMethod == "GET" && path == "/update.apk" -> send(ex, "application/vnd.android.package-archive", updateApk)
            ex.requestMethod == "POST" && (path == "/" || proxied) -> {
                val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                val request = JSONObject(String(Base64.getDecoder().decode(text.removePrefix(BODY_PREFIX)), Charsets.UTF_8))
                val method = request.optString("method_name")
                calls += Call(method, proxied, request.toString())
                println("AccountStub: $method${if (proxied) " through the proxy" else ""}")
                if (method in dropped) return true.also { ex.close() }
                val result = methods[method]?.invoke(request) ?: fail("Bilinmeyen method_name: $method")
                val reply = JSONObject().put("data", result).toString()
                val key = ex.requestHeaders.getFirst("X-Key")
                send(ex, "text/plain; charset=utf-8", (if (key == null) reply else encrypt(key, encrypt(key, reply))).toByteArray())
            }
            else -> return false
        }
        return true
    }

    /** Adds an account as user_register does (for a test); false if the e-mail is taken. */
    fun addAccount(name: String, email: String, password: String): Boolean =
        register(JSONObject().put("name", name).put("email", email).put("password", password)).getJSONObject(0).getInt("success") == 1

    private fun register(r: JSONObject): JSONArray {
        val email = r.optString("email").lowercase()
        if (accounts.containsKey(email)) return fail("Bu e-posta zaten kayıtlı")
        accounts[email] = Account(accounts.size + 1, r.optString("name"), email, r.optString("password"))
        return ok(JSONObject().put("msg", "Kayıt tamamlandı, giriş yapabilirsiniz"))
    }

    private fun login(r: JSONObject): JSONArray {
        val account = accounts[r.optString("email").lowercase()]
        if (account == null || account.password != r.optString("password")) return fail("E-posta veya şifre hatalı")
        return ok(JSONObject().put("name", account.name).put("user_id", account.id.toString()))
    }

    private fun forgotPassword(r: JSONObject): JSONArray {
        if (!accounts.containsKey(r.optString("user_email").lowercase())) return fail("Bu e-posta ile kayıtlı hesap yok")
        return ok(JSONObject().put("msg", "Şifre sıfırlama bağlantısı e-postanıza gönderildi"))
    }

    private fun ok(item: JSONObject) = JSONArray().put(item.put("success", 1))

    private fun fail(msg: String) = JSONArray().put(JSONObject().put("msg", msg).put("success", 0))

    private fun send(ex: HttpExchange, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val BODY_PREFIX = "data="
        const val SEPARATOR = ":"

        /** AES/CBC/PKCS5 with the 16-character key: Base64(ciphertext) + SEPARATOR + Base64(iv). */
        fun encrypt(key: String, text: String): String {
            val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.ISO_8859_1), "AES"), IvParameterSpec(iv))
            val b64 = Base64.getEncoder()
            return b64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8))) + SEPARATOR + b64.encodeToString(iv)
        }

        /** A stand-in update package: a zip (an APK's container) of 256 KiB, so the download shows progress. */
        val updateApk: ByteArray by lazy {
            val out = ByteArrayOutputStream()
            ZipOutputStream(out).use { zip ->
                zip.setLevel(0)
                zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
                zip.write(ByteArray(256 * 1024))
                zip.closeEntry()
            }
            out.toByteArray()
        }
    }
}
