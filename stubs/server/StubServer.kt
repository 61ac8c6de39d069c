// Stand-in for the two servers the app talks to and that can't be had here: the streaming API
// (CatalogApi, BuildConfig.API_BASE_URL) and the bootstrap server (BootstrapApi). It keeps users,
// tokens, playback sessions and reward attempts in memory, serves the catalog of stubs/server/catalog.json,
// signs bootstrap payloads with its own Ed25519 key pair and serves a short generated HLS stream
// (silent ADTS audio). It listens on 127.0.0.1 and points the app's base URLs at itself.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class StubServer(catalogFile: File = File("stubs/server/catalog.json")) {
    class User(val name: String, val email: String, val password: String)
    class Request(val method: String, val path: String, val headers: Map<String, String>)

    private val catalog = JSONObject(catalogFile.readText())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val users = ConcurrentHashMap<String, User>()
    private val bearers = ConcurrentHashMap<String, String>()
    private val guests = ConcurrentHashMap.newKeySet<String>()
    private val sessions = ConcurrentHashMap<String, String>()
    private val attempts = ConcurrentHashMap<String, String>()
    private val unlocked = ConcurrentHashMap.newKeySet<String>()
    private val keyPair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
    val account = AccountStub(this)

    val lists = ListsStub(this)
    val grids = GridsStub(this)

    /** Every request, for a test to see what the app sent. */
    val requests = CopyOnWriteArrayList<Request>()

    /** The bootstrap settings it serves, and whether it signs them. */
    val bootstrap: MutableMap<String, Any?> = catalog.getJSONObject("bootstrap").let { o ->
        o.keys().asSequence().associateWithTo(LinkedHashMap()) { o.get(it) }
    }
    var signBootstrap = true

    /** Paths that a test makes answer late (milliseconds) or fail (an empty 503). */
    val delays = ConcurrentHashMap<String, Long>()
    val failing: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The other players' media and RTMP listener (ScreensStub.kt). */
    val screens = ScreensStub(this)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(): StubServer {
        server.createContext("/") { ex ->
            try {
                val headers = ex.requestHeaders.entries.associateTo(TreeMap(String.CASE_INSENSITIVE_ORDER)) { it.key to it.value.joinToString(",") }
                requests += Request(ex.requestMethod, ex.requestURI.path, headers)
                delays[ex.requestURI.path]?.let { Thread.sleep(it) }
                if (ex.requestURI.path in failing) send(ex, 503, "text/plain", ByteArray(0)) else route(ex)
            } catch (e: Exception) {
                json(ex, 500, error("SERVER", e.toString()))
            }
        }
        sessions[PlayersStub.SESSION] = "live:test"
        server.start()
        screens.start()
        lists.start()
        System.setProperty("branerio.api.base", baseUrl)
        System.setProperty("branerio.bootstrap.base", baseUrl)
        return this
    }

    private fun route(ex: HttpExchange) {
        if (account.serve(ex) || grids.serve(ex)) return
        val path = ex.requestURI.path
        if (path.startsWith("/lists/")) return lists.handle(ex, viaProxy = false)
        val body = if (ex.requestMethod == "POST") JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8).ifBlank { "{}" }) else JSONObject()
        val bearer = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.takeIf { bearers.containsKey(it) }
        val guest = ex.requestHeaders.getFirst("X-Guest-Token")?.takeIf { it in guests }
        val viewer = bearer ?: guest
        val hls = Regex("/hls/([^/]+)/(index\\.m3u8|seg(\\d+)\\.aac)").matchEntire(path)
        when {
            hls != null -> stream(ex, hls.groupValues[1], hls.groupValues[3].toIntOrNull())
            path.startsWith("/media/") -> screens.route(ex, path)
            path == "/api/v1/bootstrap" -> json(ex, 200, data(bootstrapEnvelope()))
            path == "/api/v1/auth/guest" -> json(ex, 200, data(JSONObject().put("guest_token", UUID.randomUUID().toString().also { guests += it })))
            path == "/api/v1/auth/register" -> register(ex, body)
            path == "/api/v1/auth/login" -> {
                val user = users[body.optString("email").lowercase()]
                if (user == null || user.password != body.optString("password")) {
                    json(ex, 401, error("INVALID_CREDENTIALS", "E-posta veya şifre hatalı"))
                } else {
                    json(ex, 200, data(login(user)))
                }
            }
            path == "/api/v1/auth/logout" && bearer != null -> {
                bearers.remove(bearer)
                json(ex, 200, data(JSONObject().put("ok", true)))
            }
            path == "/api/v1/me" && bearer != null -> json(ex, 200, data(profile(users.getValue(bearers.getValue(bearer)))))
            viewer == null -> json(ex, 401, error("UNAUTHENTICATED", "Geçerli bir oturum gerekli"))
            path == "/api/v1/channels" -> json(ex, 200, data(catalog.getJSONArray("channels")))
            path == "/api/v1/titles" -> json(ex, 200, data(titlesWithoutFlags()))
            path.matches(Regex("/api/v1/titles/\\d+/episodes")) ->
                json(ex, 200, data(catalog.getJSONObject("episodes").optJSONArray(path.split("/")[4]) ?: JSONArray()))
            path == "/api/v1/playback/session" -> session(ex, viewer, body)
            path == "/api/v1/playback/stop" -> json(ex, 200, data(JSONObject().put("ok", sessions.remove(body.optString("session_id")) != null)))
            path == "/api/v1/ads/reward/start" -> {
                val id = UUID.randomUUID().toString()
                attempts[id] = "$viewer:${body.optString("context")}:${body.optInt("subject_id")}"
                json(ex, 200, data(JSONObject().put("reward_attempt_id", id)))
            }
            path == "/api/v1/ads/reward/confirm" -> {
                val subject = attempts.remove(body.optString("reward_attempt_id"))
                if (subject == null || !subject.startsWith("$viewer:")) {
                    json(ex, 422, error("REWARD_INVALID", "Bilinmeyen ödül denemesi"))
                } else {
                    unlocked += subject
                    json(ex, 200, data(JSONObject().put("ok", true)))
                }
            }
            else -> json(ex, 404, error("NOT_FOUND", path))
        }
    }

    private fun register(ex: HttpExchange, body: JSONObject) {
        val email = body.optString("email").lowercase()
        val errors = JSONObject()
        if (body.optString("name").isBlank()) errors.put("name", JSONArray().put("Ad gerekli"))
        if (!email.contains("@")) errors.put("email", JSONArray().put("Geçerli bir e-posta gerekli"))
        if (body.optString("password").length < 8) errors.put("password", JSONArray().put("En az 8 karakter"))
        when {
            errors.length() > 0 -> json(ex, 422, JSONObject().put("errors", errors))
            users.containsKey(email) -> json(ex, 422, JSONObject().put("message", "Bu e-posta zaten kayıtlı"))
            else -> {
                val user = User(body.getString("name"), email, body.getString("password"))
                users[email] = user
                json(ex, 201, data(login(user)))
            }
        }
    }

    private fun login(user: User): JSONObject {
        val token = UUID.randomUUID().toString()
        bearers[token] = user.email
        return JSONObject().put("token", token).put("user", profile(user))
    }

    private fun profile(user: User) =
        JSONObject().put("name", user.name).put("email", user.email).put("premium", false).put("ads", true)

    private fun titlesWithoutFlags(): JSONArray {
        val out = JSONArray()
        val titles = catalog.getJSONArray("titles")
        for (i in 0 until titles.length()) {
            out.put(JSONObject(titles.getJSONObject(i).toString()).apply { remove("ad") })
        }
        return out
    }

    private fun session(ex: HttpExchange, viewer: String, body: JSONObject) {
        val type = body.optString("content_type")
        val id = body.optInt("content_id")
        val item = when (type) {
            "live" -> find(catalog.getJSONArray("channels"), id)
            "movie" -> find(catalog.getJSONArray("titles"), id)?.takeIf { it.optString("type") == "movie" }
            "episode" -> catalog.getJSONObject("episodes").let { eps ->
                eps.keys().asSequence().mapNotNull { find(eps.getJSONArray(it), id) }.firstOrNull()
            }
            else -> null
        }
        val needsAd = when (type) {
            "movie" -> item?.optBoolean("ad") == true && "$viewer:movie:$id" !in unlocked
            "episode" -> item?.optBoolean("free") == false
            else -> false
        }
        when {
            item == null -> json(ex, 404, error("NOT_FOUND", "İçerik bulunamadı"))
            needsAd -> json(ex, 403, error("NEED_AD", "Bu içerik için reklam izlenmeli"))
            else -> {
                val sid = UUID.randomUUID().toString()
                sessions[sid] = "$type:$id"
                json(ex, 200, data(JSONObject().put("session_id", sid).put("hls_url", "$baseUrl/hls/$sid/index.m3u8")))
            }
        }
    }

    private fun find(arr: JSONArray, id: Int): JSONObject? =
        (0 until arr.length()).map { arr.getJSONObject(it) }.firstOrNull { it.optInt("id") == id }

    private fun bootstrapEnvelope(): JSONObject {
        val payload = JSONObject(bootstrap as Map<*, *>).put("api_bases", JSONArray().put(baseUrl))
        if (!signBootstrap) return JSONObject().put("payload", payload).put("unsigned", true)
        val signer = Signature.getInstance("Ed25519")
        signer.initSign(keyPair.private)
        signer.update(canonical(payload).toByteArray(Charsets.UTF_8))
        return JSONObject().put("payload", payload).put("signature", Base64.getEncoder().encodeToString(signer.sign()))
    }

    /** Sorted keys, no spaces: the form that the app verifies. */
    private fun canonical(value: Any?): String = when (value) {
        is JSONObject -> value.keys().asSequence().sorted().joinToString(",", "{", "}") { "${JSONObject.quote(it)}:${canonical(value.get(it))}" }
        is JSONArray -> (0 until value.length()).joinToString(",", "[", "]") { canonical(value.get(it)) }
        is String -> JSONObject.quote(value).replace("\\/", "/")
        is Number -> JSONObject.numberToString(value)
        else -> value.toString()
    }

    /** A media playlist of SEGMENTS four-second segments, served while the session lives. */
    private fun stream(ex: HttpExchange, sid: String, segment: Int?) {
        if (!sessions.containsKey(sid) || (segment != null && segment >= SEGMENTS)) {
            json(ex, 404, error("NO_SESSION", "Oturum yok"))
            return
        }
        if (segment == null) {
            val lines = StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n")
            repeat(SEGMENTS) { lines.append("#EXTINF:4.0,\nseg$it.aac\n") }
            send(ex, 200, "application/vnd.apple.mpegurl", lines.append("#EXT-X-ENDLIST\n").toString().toByteArray())
        } else {
            send(ex, 200, "audio/aac", id3Timestamp(segment * 4_000_000L) + adtsSilence(FRAMES_PER_SEGMENT))
        }
    }

    /** AAC-LC stereo at 44.1 kHz in ADTS frames, each holding one silent raw data block. */
    internal fun adtsSilence(frames: Int): ByteArray {
        val block = byteArrayOf(0x21, 0x00, 0x49, 0x90.toByte(), 0x02, 0x19, 0x00, 0x23, 0x80.toByte())
        val length = 7 + block.size
        val out = ByteArrayOutputStream()
        repeat(frames) {
            out.write(byteArrayOf(0xFF.toByte(), 0xF1.toByte(), 0x50, (0x80 or (length shr 11)).toByte(),
                ((length shr 3) and 0xFF).toByte(), (((length and 7) shl 5) or 0x1F).toByte(), 0xFC.toByte()))
            out.write(block)
        }
        return out.toByteArray()
    }

    private fun data(value: Any) = JSONObject().put("data", value)

    private fun error(code: String, message: String) =
        JSONObject().put("error", JSONObject().put("code", code).put("message", message))

    private fun json(ex: HttpExchange, status: Int, body: JSONObject) =
        send(ex, status, "application/json", body.toString().toByteArray(Charsets.UTF_8))

    internal fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        private const val SEGMENTS = 3
        private const val FRAMES_PER_SEGMENT = 172

        /** One server per class loader, so the base URLs that BuildConfig reads once stay right. */
        val shared: StubServer by lazy { StubServer().start() }
    }
}
