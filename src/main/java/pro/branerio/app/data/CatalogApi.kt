/*
 * Wraps the app's JSON backend: each public call builds a request body with org.json, sends it
 * through postJson or getJson, and maps the reply into profiles or catalog items. Credentials live
 * in the shared TokenStore. A guest token is fetched once and reused, and login or register stores
 * a bearer session. For each request, open() picks the header to send from its AuthMode. Catalog
 * and playback calls first run ensureCatalogAuth, so a guest token exists whenever no user is
 * logged in. Every call does blocking network I/O on the calling thread.
 */
package pro.branerio.app.data

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import org.json.JSONObject
import pro.branerio.app.BuildConfig

class CatalogApi(private val tokens: TokenStore) {

    private val base = BuildConfig.API_BASE_URL.trimEnd('/')

    /**
     * Returns the stored guest token if there is one. Otherwise it requests a token without any
     * auth header and stores it, so later calls reuse it.
     */
    fun ensureGuest(): String {
        tokens.guestToken?.let { return it }
        val root = postJson("/api/v1/auth/guest", "{}", AuthMode.None)
        val token = root.getJSONObject("data").getString("guest_token")
        tokens.guestToken = token
        return token
    }

    /**
     * Makes sure the Auto mode in open() has some credential: a logged-in user sends a bearer
     * token, and anyone else gets a guest token.
     */
    private fun ensureCatalogAuth() {
        if (tokens.isLoggedIn) return
        ensureGuest()
    }

    fun register(name: String, email: String, password: String): UserProfile {
        val body = JSONObject()
            .put("name", name.trim())
            .put("email", email.trim())
            .put("password", password)
            .put("password_confirmation", password)
            .put("locale", "tr")
            .apply {
                // The stored guest token is added only when one exists; otherwise the key is left
                // out of the body.
                tokens.guestToken?.let { put("guest_token", it) }
            }
        val root = postJson("/api/v1/auth/register", body.toString(), AuthMode.None)
        return acceptAuth(root)
    }

    fun login(email: String, password: String): UserProfile {
        val body = JSONObject()
            .put("email", email.trim())
            .put("password", password)
            .apply {
                tokens.guestToken?.let { put("guest_token", it) }
            }
        val root = postJson("/api/v1/auth/login", body.toString(), AuthMode.None)
        return acceptAuth(root)
    }

    /**
     * The server call is made only for a logged-in user, and its failure is swallowed by
     * runCatching. Local auth is cleared in every case.
     */
    fun logout() {
        if (tokens.isLoggedIn) {
            runCatching { postJson("/api/v1/auth/logout", "{}", AuthMode.Bearer) }
        }
        tokens.clearAuth()
    }

    fun me(): UserProfile {
        val root = getJson("/api/v1/me", AuthMode.Bearer)
        // readBody also returns JSON for non-2xx replies, so an error object must be checked here
        // before reading data.
        if (root.has("error")) {
            val err = root.getJSONObject("error")
            throw ApiException(err.optString("code", "ME"), err.optString("message", "me failed"))
        }
        val data = root.getJSONObject("data")
        val profile = UserProfile(
            name = data.getString("name"),
            email = data.getString("email"),
            premium = data.optBoolean("premium", false),
            ads = data.optBoolean("ads", true),
        )
        // Copies the fresh profile into TokenStore so the cached name, email, premium and ads
        // flags match the server.
        tokens.userName = profile.name
        tokens.userEmail = profile.email
        tokens.premium = profile.premium
        tokens.ads = profile.ads
        return profile
    }

    private fun acceptAuth(root: JSONObject): UserProfile {
        // A reply counts as failed if it has "error" or "errors", or lacks "data". The message is
        // taken from the first of "message", the "errors" object or error.message that is present.
        if (root.has("error") || root.has("errors") || !root.has("data")) {
            val msg = when {
                root.has("message") -> root.optString("message")
                root.has("errors") -> root.getJSONObject("errors").toString()
                root.has("error") -> root.getJSONObject("error").optString("message", "auth failed")
                else -> root.toString()
            }
            throw ApiException("AUTH", msg)
        }
        val data = root.getJSONObject("data")
        val token = data.getString("token")
        val userJson = data.getJSONObject("user")
        val profile = UserProfile(
            name = userJson.getString("name"),
            email = userJson.getString("email"),
            premium = userJson.optBoolean("premium", false),
            ads = userJson.optBoolean("ads", true),
        )
        // Stores the bearer token together with the profile, so isLoggedIn and accessToken take
        // effect for later requests.
        tokens.saveUserSession(token, profile.name, profile.email, profile.premium, profile.ads)
        return profile
    }

    fun channels(): List<ChannelItem> {
        ensureCatalogAuth()
        // Error replies are not checked here, so a reply without a data array surfaces as the
        // JSONException from getJSONArray.
        val arr = getJson("/api/v1/channels", AuthMode.Auto).getJSONArray("data")
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            ChannelItem(o.getInt("id"), o.getString("name"), o.optString("category"))
        }
    }

    fun titles(): List<TitleItem> {
        ensureCatalogAuth()
        val arr = getJson("/api/v1/titles", AuthMode.Auto).getJSONArray("data")
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // isNull is true for both a missing key and JSON null, so either case gives a null
            // year.
            TitleItem(o.getInt("id"), o.getString("type"), o.getString("name"), if (o.isNull("year")) null else o.optInt("year"))
        }
    }

    fun episodes(titleId: Int): List<EpisodeItem> {
        ensureCatalogAuth()
        val arr = getJson("/api/v1/titles/$titleId/episodes", AuthMode.Auto).getJSONArray("data")
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            EpisodeItem(
                id = o.getInt("id"),
                season = o.optInt("season", 1),
                episode = o.getInt("number"),
                title = o.optString("name", "Bölüm ${o.getInt("number")}"),
                tier = if (o.optBoolean("free", false) || o.optBoolean("unlocked", false)) "free" else "ad",
            )
        }
    }

    fun playbackHls(contentType: String, contentId: Int): String {
        ensureCatalogAuth()
        // Any earlier playback session is stopped before a new one is opened.
        stopLastSession()
        val body = JSONObject()
            .put("content_type", contentType)
            .put("content_id", contentId)
            .toString()
        val root = postJson("/api/v1/playback/session", body, AuthMode.Auto)
        if (root.has("error")) {
            val err = root.getJSONObject("error")
            throw ApiException(err.optString("code", "ERROR"), err.optString("message", "playback failed"))
        }
        val data = root.getJSONObject("data")
        // The session id is kept so the next playbackHls call can stop this session. It becomes
        // null if the reply has none.
        tokens.lastSessionId = data.optString("session_id", null)
        return data.getString("hls_url")
    }

    private fun stopLastSession() {
        val sid = tokens.lastSessionId ?: return
        // A failed stop request is ignored, and the stored id is cleared anyway so it is never
        // retried.
        runCatching {
            val body = JSONObject().put("session_id", sid).toString()
            postJson("/api/v1/playback/stop", body, AuthMode.Auto)
        }
        tokens.lastSessionId = null
    }

    /**
     * Runs two steps in order. Start returns a reward_attempt_id, then confirm sends that id back.
     * The call succeeds only when confirm returns data.ok == true, and each step throws its own
     * ApiException otherwise.
     */
    fun unlockMovieMock(titleId: Int) {
        ensureCatalogAuth()
        val start = postJson(
            "/api/v1/ads/reward/start",
            JSONObject().put("context", "movie").put("subject_id", titleId).toString(),
            AuthMode.Auto,
        )
        if (start.has("error") || start.has("errors")) {
            throw ApiException("REWARD_START", start.toString())
        }
        val attemptId = start.getJSONObject("data").getString("reward_attempt_id")
        val confirm = postJson(
            "/api/v1/ads/reward/confirm",
            JSONObject()
                .put("reward_attempt_id", attemptId)
                .put("provider_tx", "android-mock-${System.currentTimeMillis()}")
                .put("ssv_mock_token", "dev-ssv")
                .toString(),
            AuthMode.Auto,
        )
        val ok = confirm.optJSONObject("data")?.optBoolean("ok") == true
        if (confirm.has("error") || !ok) {
            throw ApiException("REWARD_CONFIRM", confirm.toString())
        }
    }

    private enum class AuthMode { None, Guest, Bearer, Auto }

    private fun getJson(path: String, auth: AuthMode): JSONObject {
        val conn = open(path, "GET", auth)
        return readBody(conn)
    }

    private fun postJson(path: String, json: String, auth: AuthMode): JSONObject {
        val conn = open(path, "POST", auth)
        conn.doOutput = true
        OutputStreamWriter(conn.outputStream, StandardCharsets.UTF_8).use { it.write(json) }
        return readBody(conn)
    }

    private fun open(path: String, method: String, auth: AuthMode): HttpURLConnection {
        val url = URL(base + path)
        return (url.openConnection() as HttpURLConnection).apply {
            requestMethod = method
            // Timeouts are in milliseconds: 20 s to connect and 30 s to read.
            connectTimeout = 20_000
            readTimeout = 30_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("X-Client", "android")
            when (auth) {
                AuthMode.None -> Unit
                AuthMode.Guest -> {
                    // ensureGuest sends its request with AuthMode.None, so fetching the token here
                    // does not re-enter this branch.
                    val g = tokens.guestToken ?: ensureGuest()
                    setRequestProperty("X-Guest-Token", g)
                }
                AuthMode.Bearer -> {
                    val t = tokens.accessToken
                        ?: throw ApiException("UNAUTHENTICATED", "Giriş gerekli")
                    setRequestProperty("Authorization", "Bearer $t")
                }
                // A non-blank access token is preferred. Otherwise the guest header is sent, and a
                // guest token is fetched first if none is stored.
                AuthMode.Auto -> {
                    val t = tokens.accessToken
                    if (!t.isNullOrBlank()) {
                        setRequestProperty("Authorization", "Bearer $t")
                    } else {
                        val g = tokens.guestToken ?: ensureGuest()
                        setRequestProperty("X-Guest-Token", g)
                    }
                }
            }
        }
    }

    private fun readBody(conn: HttpURLConnection): JSONObject {
        val code = conn.responseCode
        // Non-2xx replies are read from errorStream, so the server's JSON error body is returned
        // for callers to inspect instead of an exception being thrown.
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        val text = BufferedReader(InputStreamReader(stream, StandardCharsets.UTF_8)).use { it.readText() }
        // An empty body becomes an ApiException that names the status, for example "HTTP_500".
        if (text.isBlank()) throw ApiException("HTTP_$code", "empty body")
        return JSONObject(text)
    }
}
