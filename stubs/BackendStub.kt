/*
 * Backend stand-in for api.delivery.example and cdn.delivery.example, which can't be had here.
 * Not part of the app. It serves the routes the app calls from a data file given at start
 * (sign-in, the order feed, pick-ups, deliveries and cancellations with tokens it issued itself,
 * and the CDN's version.json, and a stand-in body, no real APK, at its apk_url):
 *   {"users": {"<user name>": "<passkey>"}, "orders": [ ...orders as OrderData.fromJson reads them... ],
 *    "version": {"version_code": 9, "version_name": "1.0.8", "apk_url": "..."}}
 * It listens on 127.0.0.1:443 with TLS; the JVM flags in pom.xml map both host names to it and
 * trust its certificate, which the build makes anew for each run.
 * Standalone: mvn -B test-compile exec:exec@stub (see README).
 */
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.security.KeyPair
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONObject

fun main(args: Array<String>) {
    BackendStub(File(args[0])).start()
    println("stub: serving ${args[0]} on https://127.0.0.1:443")
    Thread.currentThread().join()
}

class BackendStub(dataFile: File) : Dispatcher() {

    companion object {
        /**
         * The key and certificate the build made for this run (pom.xml, keytool) in the trust store
         * that the JVM flags name, so the app's clients trust it from their first call.
         */
        private val certificate: HeldCertificate by lazy {
            val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
            val store = KeyStore.getInstance("PKCS12")
            File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { store.load(it, password) }
            val cert = store.getCertificate("stub") as X509Certificate
            HeldCertificate(KeyPair(cert.publicKey, store.getKey("stub", password) as PrivateKey), cert)
        }

        /** A TLS server on 127.0.0.1:443, where the JVM flags send the app's host names. */
        fun server(): MockWebServer = MockWebServer().apply {
            useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
            start(InetAddress.getByName("127.0.0.1"), 443)
        }
    }

    private val data = JSONObject(dataFile.readText())
    private val users = data.getJSONObject("users")
    private val orders = data.getJSONArray("orders")
    private val apkUrl = data.optJSONObject("version")?.getString("apk_url")?.toHttpUrl()
    private val tokens = mutableSetOf<String>()
    private val sockets = CopyOnWriteArrayList<WebSocket>()
    lateinit var server: MockWebServer

    fun start(): BackendStub {
        server = server()
        server.dispatcher = this
        return this
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath
        if (path == "/apk-token/refresh" && request.method == "POST") return token(request)
        if (path == "/delivery-boy/test/version.json") return MockResponse().setBody(data.getJSONObject("version").toString())
        // The CDN host's name: ":authority" over HTTP/2, "Host" over HTTP/1.1.
        val host = request.getHeader(":authority") ?: request.getHeader("Host")
        if (apkUrl != null && path == apkUrl.encodedPath && host == apkUrl.host) {
            return MockResponse().setBody("Backend stand-in's update body: no real APK.")
        }
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
        if (synchronized(tokens) { token !in tokens }) return MockResponse().setResponseCode(401)
        return when (path) {
            "/ws/dex" -> MockResponse().withWebSocketUpgrade(FeedListener())
            "/pickup_delivery_order" -> update(request) { order, event ->
                order.put("status", "enroute").put("pk_timestamp", event.getString("timestamp"))
                true
            }
            "/close_delivery_order" -> update(request) { order, event ->
                if (event.getString("pay_mode") == "Cancelled") return@update false
                order.put("status", "delivered").put("delv_timestamp", event.getString("timestamp"))
                true
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun token(request: RecordedRequest): MockResponse {
        val body = JSONObject(request.body.readUtf8())
        val passkey = users.optString(body.optString("username"), "")
        if (passkey.isEmpty() || passkey != body.optString("passkey")) {
            return MockResponse().setResponseCode(401).setBody("""{"error": "invalid credentials"}""")
        }
        val token = UUID.randomUUID().toString()
        synchronized(tokens) { tokens.add(token) }
        return MockResponse().setBody(JSONObject().put("access_token", token).toString())
    }

    /**
     * Applies [change] to each order named in the multipart field "json" ({"orders": [events]}),
     * drops those it answers false for, then pushes the new list on the feed.
     */
    private fun update(request: RecordedRequest, change: (order: JSONObject, event: JSONObject) -> Boolean): MockResponse {
        val boundary = request.getHeader("Content-Type")!!.toMediaType().parameter("boundary")!!
        val events = MultipartReader(request.body, boundary).use { reader ->
            generateSequence { reader.nextPart() }
                .first { it.headers["Content-Disposition"]!!.contains("name=\"json\"") }
                .body.readUtf8()
        }.let { JSONObject(it).getJSONArray("orders") }
        synchronized(orders) {
            for (i in 0 until events.length()) {
                val event = events.getJSONObject(i)
                println("stub: ${request.requestUrl?.encodedPath} jsbill_id=${event.getInt("jsbill_id")}" +
                    if (event.has("pay_mode")) " pay_mode=${event.getString("pay_mode")} location=${event.optString("location")}" else "")
                for (index in orders.length() - 1 downTo 0) {
                    val order = orders.getJSONObject(index)
                    if (order.optInt("jsbill_id") == event.getInt("jsbill_id") && !change(order, event)) orders.remove(index)
                }
            }
        }
        push()
        return MockResponse().setBody("""{"status": "ok"}""")
    }

    private fun ordersMessage(): String = synchronized(orders) { JSONObject().put("orders", orders).toString() }

    /** Sends the current orders to every open feed. */
    private fun push() = sockets.forEach { it.send(ordersMessage()) }

    private inner class FeedListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets.add(webSocket)
            webSocket.send(ordersMessage())
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(webSocket)
            webSocket.close(1000, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            sockets.remove(webSocket)
        }
    }
}
