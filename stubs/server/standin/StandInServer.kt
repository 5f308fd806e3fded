// Stand-in of the app's backend (stubs/server): a plain HTTP server on this machine that answers the
// paths of the app's Retrofit *ApiService interfaces with the app's envelope
// {"code":200,"msg":"success","data":...}, from in-memory state built from the requests, and the
// pictures its answers link to (static/….png) as plain squares, and the files uploaded to it at their address.
// It is no AI and no payment processor.
package standin

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Thrown by a handler to answer the error envelope {"code":code,"msg":msg,"data":null}. */
class ApiError(val code: Int, val msg: String) : RuntimeException("$code $msg")

/** One request as a handler sees it. */
class Call(
    val server: StandInServer,
    /** The path without the leading slash, e.g. "user/loginByIdentity". */
    val path: String,
    val method: String,
    /** The JSON body; empty when the body is empty, not JSON or not a JSON object. */
    val body: JsonObject,
    /** The body as received (e.g. a multipart upload). */
    val rawBody: ByteArray,
    val query: Map<String, String>,
    /** The "token" header, or null. */
    val token: String?,
) {
    val state: ServerState get() = server.state

    /** The user the token names, or null. */
    val userOrNull: User? get() = state.userByToken(token)

    /** The user the token names; ApiError(401, "token invalid") when there is none. */
    val user: User get() = userOrNull ?: throw ApiError(401, "token invalid")

    private fun field(name: String): JsonElement? = body.get(name)?.takeUnless { it.isJsonNull }

    private fun <T> convert(name: String, read: (JsonElement) -> T): T? {
        val element = field(name) ?: return null
        return try {
            read(element)
        } catch (e: RuntimeException) {
            throw ApiError(400, "bad field $name")
        }
    }

    fun str(name: String): String? = convert(name) { if (it.isJsonPrimitive) it.asString else it.toString() }
    fun int(name: String): Int? = convert(name) { it.asInt }
    fun long(name: String): Long? = convert(name) { it.asLong }
    fun bool(name: String): Boolean? = convert(name) { it.asBoolean }
    fun longList(name: String): List<Long> = convert(name) { e -> e.asJsonArray.map { it.asLong } } ?: emptyList()
}

/**
 * The stand-in server. Bound to 127.0.0.1 only. Routes are registered with [route]; the start
 * routes (StartRoutes.kt) are registered by the constructor. Handlers run one at a time, holding
 * the lock of [state].
 */
class StandInServer(val port: Int = 18080) {
    val state = ServerState()

    private val routes = mutableMapOf<String, (Call) -> Any?>()
    private val hitCounts = mutableMapOf<String, Int>()
    private var http: HttpServer? = null
    private var executor: ExecutorService? = null

    val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    init {
        startRoutes(this)
        mainRoutes(this)
        chatRoutes(this)
        homeRoutes(this)
        mineRoutes(this)
        haremRoutes(this)
        sceneChatRoutes(this)
        roleRoutes(this)
        createRoutes(this)
        roleCentreRoutes(this)
    }

    /** Registers (or replaces) the handler of [path]; its return value becomes the envelope's data. */
    fun route(path: String, handler: (Call) -> Any?) {
        synchronized(state) { routes[path.removePrefix("/")] = handler }
    }

    /** How many requests [path] got (known or not). */
    fun hits(path: String): Int = synchronized(state) { hitCounts[path.removePrefix("/")] ?: 0 }

    /** The port bound once started (useful when constructed with port 0). */
    val boundPort: Int get() = http?.address?.port ?: port

    /** The base URL, as the app's setting names it: http://127.0.0.1:port/ */
    val url: String get() = "http://127.0.0.1:$boundPort/"

    fun start(): StandInServer {
        check(http == null) { "already started" }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
        server.executor = pool
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        http = server
        executor = pool
        return this
    }

    fun stop() {
        http?.stop(0)
        executor?.shutdownNow()
        http = null
        executor = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        if (path.startsWith("static/")) synchronized(state) { state.mine.uploads[path.removePrefix("static/")] }?.let { return send(exchange, it) }
        if (path.startsWith("static/") && path.endsWith(".png")) return servePicture(exchange, path)
        val raw = exchange.requestBody.readBytes()
        val call = Call(
            server = this, path = path, method = exchange.requestMethod, body = parseBody(raw), rawBody = raw,
            query = parseQuery(exchange.requestURI.rawQuery), token = exchange.requestHeaders.getFirst("token"),
        )
        val envelope = synchronized(state) {
            hitCounts[path] = (hitCounts[path] ?: 0) + 1
            val handler = routes[path]
            try {
                if (handler == null) throw ApiError(404, "not found: $path")
                envelope(200, "success", handler(call))
            } catch (e: ApiError) {
                envelope(e.code, e.msg, null)
            } catch (e: Exception) {
                envelope(500, "stand-in server error: $e", null)
            }
        }
        val bytes = gson.toJson(envelope).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** The pictures the routes link to (static/….png): a plain square, its colour taken from the path. */
    private fun servePicture(exchange: HttpExchange, path: String) {
        val image = BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(0x404040 or (path.hashCode() and 0xBFBFBF))
        g.fillRect(0, 0, 256, 256)
        g.dispose()
        send(exchange, ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
    }

    /** A picture's bytes: a drawn square, or a file uploaded through qiniu/upload at the address it answered. */
    private fun send(exchange: HttpExchange, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun envelope(code: Int, msg: String, data: Any?): JsonObject = JsonObject().apply {
        addProperty("code", code)
        addProperty("msg", msg)
        add("data", if (data == null) JsonNull.INSTANCE else gson.toJsonTree(data))
    }

    private fun parseBody(raw: ByteArray): JsonObject {
        if (raw.isEmpty()) return JsonObject()
        return try {
            @Suppress("DEPRECATION")
            val element = JsonParser().parse(String(raw, Charsets.UTF_8))
            if (element.isJsonObject) element.asJsonObject else JsonObject()
        } catch (e: RuntimeException) {
            JsonObject()
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> {
        if (raw.isNullOrEmpty()) return emptyMap()
        return raw.split('&').filter { it.isNotEmpty() }.associate { pair ->
            val i = pair.indexOf('=')
            val key = if (i < 0) pair else pair.substring(0, i)
            val value = if (i < 0) "" else pair.substring(i + 1)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
    }
}
