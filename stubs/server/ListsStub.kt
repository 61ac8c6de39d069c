// Stand-in for the sites the list screens read (com.dornelor.dizilist.*, com.dornelor.dizilla.*):
// pages and replies from the data files in stubs/server/lists ({base}, {https}, {host}, {pin} and
// {n}/{id} filled in), an HTTPS server on https://localhost:<port> with a certificate made at start
// and trusted only by this JVM (javax.net.ssl.trustStore), and an HTTP proxy (plain requests and
// CONNECT) whose requests reach a second copy of the handlers, so a test can tell the proxy path.
// Settings it sets: dizilla.files.base (DizillaPlay's file host), dornelor.sdrm.proxyHost/proxyPort
// (SDrmList's proxy), dornelor.sdrm.pinHost/pinHash (the pin of its configuration server).
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread

class ListsStub(private val stub: StubServer, private val dir: File = File("stubs/server/lists")) {
    /** "GET /path" or "GET /path (proxy)" for each request the list handlers answered. */
    val requests = CopyOnWriteArrayList<String>()

    private val tls = Files.createTempDirectory("lists-stub").toFile().apply { deleteOnExit() }
    private lateinit var https: HttpsServer
    private lateinit var proxiedHttps: HttpsServer
    private val proxiedHttp = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val proxy = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    private val random = SecureRandom()

    val httpsBase: String get() = "https://localhost:${https.address.port}"
    val proxyPort: Int get() = proxy.localPort

    /** The sha256 pin of the certificate's public key, as OkHttp's CertificatePinner writes it. */
    lateinit var pin: String
        private set

    fun start() {
        val store = certificate()
        val cert = store.getCertificate("stub") as X509Certificate
        pin = "sha256/" + Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(cert.publicKey.encoded))
        val keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(store, PASSWORD) }
        val context = SSLContext.getInstance("TLS", "SunJSSE").apply { init(keys.keyManagers, null, null) }
        https = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        proxiedHttps = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        listOf(https, proxiedHttps).forEach { it.httpsConfigurator = HttpsConfigurator(context) }
        listOf(https to false, proxiedHttps to true, proxiedHttp to true).forEach { (server, viaProxy) ->
            server.createContext("/lists/") { ex ->
                runCatching { handle(ex, viaProxy) }.onFailure { send(ex, 500, it.toString()) }
            }
            server.start()
        }
        thread(isDaemon = true, name = "lists-proxy") { while (true) proxy.accept().let { s -> thread(isDaemon = true) { tunnel(s) } } }
        trust(cert)
        // One request to itself: it proves the certificate and initialises the JDK's TLS classes here,
        // outside Robolectric's sandbox thread, where their first initialisation fails.
        val selfCheck = java.net.URL("$httpsBase/lists/films").openConnection() as javax.net.ssl.HttpsURLConnection
        check(selfCheck.responseCode == 200) { "lists stub: HTTPS self-check failed" }
        System.setProperty("dizilla.files.base", httpsBase)
        System.setProperty("dornelor.sdrm.proxyHost", "127.0.0.1")
        System.setProperty("dornelor.sdrm.proxyPort", proxyPort.toString())
        System.setProperty("dornelor.sdrm.pinHost", "localhost")
        System.setProperty("dornelor.sdrm.pinHash", pin)
    }

    /** The list pages: on the stub's own HTTP server, on HTTPS, and behind the proxy. */
    fun handle(ex: HttpExchange, viaProxy: Boolean) {
        val path = ex.requestURI.path
        requests += "${ex.requestMethod} $path${if (viaProxy) " (proxy)" else ""}"
        println("lists stub: ${requests.last()}")
        val last = path.substringAfterLast('/')
        when {
            path == "/lists/films" -> send(ex, 200, page("films.json"))
            path == "/lists/films/compact" -> send(ex, 200, page("films-compact.json"))
            path.startsWith("/lists/dizilla/dizi/") -> send(ex, 200, page("series.html"))
            path.startsWith("/lists/dizilla/sezon/") -> send(ex, 200, page("season.html").replace("{n}", last))
            // An embed with no file list (season 5 on) holds no getJSON call.
            path.startsWith("/lists/dizilla/embed/") ->
                send(ex, 200, if (File(dir, "files-$last.json").isFile) page("embed.html").replace("{n}", last) else "<html><body></body></html>")
            path.startsWith("/lists/dizilla/files/") && File(dir, "files-$last").isFile -> send(ex, 200, page("files-$last"))
            // The configuration: refused at /blocked unless it comes through the proxy; at /unreachable
            // its stream list lies on port 1, where nothing listens.
            path == "/lists/sdrm/config" || path == "/lists/sdrm/blocked" || path == "/lists/sdrm/unreachable" -> {
                val form = String(ex.requestBody.readBytes()).split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
                val token = form["token"]
                when {
                    path.endsWith("blocked") && !viaProxy -> send(ex, 403, "blocked")
                    token.isNullOrEmpty() || token != form["confirm"] -> send(ex, 400, "token")
                    else -> send(ex, 200, encrypt(token, encrypt(token, page("sdrm-config.json").let {
                        if (path.endsWith("unreachable")) it.replace("$httpsBase/lists/sdrm/streams", "http://127.0.0.1:1/lists/sdrm/streams") else it
                    })))
                }
            }
            path == "/lists/sdrm/streams" -> send(ex, 200, page("sdrm-streams.json"))
            path.startsWith("/lists/sdrm/kanal/") -> send(ex, 200, page("sdrm-channel.html").replace("{id}", last))
            else -> send(ex, 404, path)
        }
    }

    private fun page(name: String) = File(dir, name).readText()
        .replace("{base}", stub.baseUrl).replace("{https}", httpsBase)
        .replace("{host}", "localhost:${https.address.port}").replace("{pin}", pin)

    /** SDrmList.decrypt's format: Base64 ciphertext, ':', Base64 IV; AES/CBC with the token (padded with '0' to 16) as key. */
    fun encrypt(token: String, text: String): String {
        val key = token.padEnd(16, '0').take(16).toByteArray(Charsets.ISO_8859_1)
        val iv = ByteArray(16).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv)) }
        val b64 = Base64.getEncoder()
        return b64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8))) + ":" + b64.encodeToString(iv)
    }

    /** A key pair and self-signed certificate for localhost and 127.0.0.1, made by the JDK's keytool. */
    private fun certificate(): KeyStore {
        val file = File(tls, "stub.p12")
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "EC", "-groupname", "secp256r1",
            "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1", "-validity", "2",
            "-keystore", file.path, "-storetype", "PKCS12", "-storepass", String(PASSWORD), "-keypass", String(PASSWORD))
            .redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { "keytool: $output" }
        file.deleteOnExit()
        return KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, PASSWORD) } }
    }

    /** This JVM's trust store: the JDK's CAs and the stub's certificate. */
    private fun trust(cert: X509Certificate) {
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null) }
        val cacerts = File(System.getProperty("java.home"), "lib/security/cacerts")
        if (cacerts.isFile) {
            val jdk = KeyStore.getInstance(KeyStore.getDefaultType()).apply { cacerts.inputStream().use { load(it, null) } }
            jdk.aliases().asSequence().forEach { store.setCertificateEntry(it, jdk.getCertificate(it)) }
        }
        store.setCertificateEntry("lists-stub", cert)
        val file = File(tls, "trust.p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, PASSWORD) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", String(PASSWORD))
    }

    /** One proxy connection: CONNECT opens a tunnel, a plain request is passed on; both reach the handlers behind the proxy. */
    private fun tunnel(client: Socket) = client.use {
        val input = client.getInputStream()
        val head = readHead(input)
        val line = head.substringBefore("\r\n")
        // A target on port 1, where nothing listens, is out of reach behind the proxy too: the connection closes.
        if (Regex(":1[/ ]").containsMatchIn(line)) return@use
        val target = if (line.startsWith("CONNECT ")) proxiedHttps.address.port else proxiedHttp.address.port
        Socket("127.0.0.1", target).use { server ->
            if (line.startsWith("CONNECT ")) {
                client.getOutputStream().apply { write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray()); flush() }
            } else {
                server.getOutputStream().write(head.toByteArray(Charsets.ISO_8859_1))
            }
            val back = thread(isDaemon = true) { pipe(server.getInputStream(), client.getOutputStream()) }
            pipe(input, server.getOutputStream())
            back.join(5_000)
        }
    }

    private fun readHead(input: InputStream): String {
        val out = StringBuilder()
        while (!out.endsWith("\r\n\r\n")) {
            val b = input.read()
            if (b < 0) break
            out.append(b.toChar())
        }
        return out.toString()
    }

    private fun pipe(from: InputStream, to: OutputStream) {
        runCatching {
            val buffer = ByteArray(8192)
            while (true) {
                val n = from.read(buffer)
                if (n < 0) break
                to.write(buffer, 0, n)
                to.flush()
            }
        }
        runCatching { to.close() }
    }

    private fun send(ex: HttpExchange, status: Int, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "text/plain; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private companion object {
        val PASSWORD = "lists-stub".toCharArray()
    }
}
