// The grids' addition to the single-endpoint API stub (AccountStub.methods): the search and related methods of the
// grid screens and the single-item methods of the details screens, answered from stubs/server/grids.json
// ({stub} there stands for the stub's base URL; every stream is the always-live {stub}/hls/live-test/index.m3u8).
// Lists come PAGE_SIZE items a page by the request's "page" (from 1); an answer without items is the one item
// {"status": ...} that the screens read as "not found". It also serves the items' poster at /grids/poster.png.
package stubs

import com.sun.net.httpserver.HttpExchange
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

class GridsStub(private val stub: StubServer, dataFile: File = File("stubs/server/grids.json")) {
    private val data = JSONObject(dataFile.readText())

    init {
        val methods = stub.account.methods
        methods["get_search_movies"] = { r -> search("movies", "movie_title", r) }
        methods["get_search_series"] = { r -> search("series", "series_name", r) }
        methods["get_search_channels"] = { r -> search("channels", "channel_title", r) }
        methods["get_related_post"] = ::related
        methods["get_single_movie"] = { r -> single("movies", r.optString("movie_id")) }
        methods["get_single_channel"] = { r -> single("channels", r.optString("channel_id")) }
    }

    /** Serves the poster (true), or leaves the exchange to the caller (false). */
    fun serve(ex: HttpExchange): Boolean {
        if (ex.requestURI.path != "/grids/poster.png") return false
        ex.responseHeaders.add("Content-Type", "image/png")
        ex.sendResponseHeaders(200, poster.size.toLong())
        ex.responseBody.use { it.write(poster) }
        return true
    }

    private fun items(kind: String): List<JSONObject> = data.getJSONArray(kind).let { a ->
        (0 until a.length()).map { JSONObject(a.getJSONObject(it).toString().replace("{stub}", stub.baseUrl)) }
    }

    private fun search(kind: String, titleKey: String, r: JSONObject): JSONArray {
        val text = r.optString("search_text").trim().lowercase()
        return page(items(kind).filter { text.isNotEmpty() && text in it.optString(titleKey).lowercase() }, r)
    }

    /** Items of the post's category (cat_id, or the post's own), the post left out; channels under rel_* names. */
    private fun related(r: JSONObject): JSONArray {
        val kind = when (r.optString("type")) { "movie" -> "movies"; "channel" -> "channels"; else -> "series" }
        val all = items(kind)
        val postId = r.optString("post_id")
        val category = r.optString("cat_id").takeIf { it.isNotEmpty() && it != "null" } ?: all.firstOrNull { it.optString("id") == postId }?.optString("cat_id")
        val found = all.filter { category != null && it.optString("cat_id") == category && it.optString("id") != postId }
        return page(if (kind != "channels") found else found.map {
            JSONObject().put("rel_id", it.getString("id")).put("rel_channel_title", it.getString("channel_title"))
                .put("rel_channel_thumbnail", it.getString("channel_thumbnail"))
        }, r)
    }

    private fun single(kind: String, id: String) = items(kind).firstOrNull { it.optString("id") == id }?.let { JSONArray().put(it) } ?: notFound()

    private fun page(found: List<JSONObject>, r: JSONObject): JSONArray {
        val page = r.optInt("page", 1).coerceAtLeast(1)
        val slice = found.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
        return if (slice.isEmpty()) notFound() else JSONArray(slice)
    }

    private fun notFound() = JSONArray().put(JSONObject().put("status", "0").put("msg", "Sonuç bulunamadı"))

    companion object {
        const val PAGE_SIZE = 12

        /** A 120x180 poster in one colour. */
        val poster: ByteArray by lazy {
            val image = BufferedImage(120, 180, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().apply { color = Color(0x37, 0x47, 0x4F); fillRect(0, 0, 120, 180); dispose() }
            ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }
    }
}
