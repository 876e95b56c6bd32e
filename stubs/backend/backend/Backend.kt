// Stand-in for the app's backend: the REST API of com.privalio.ctkit.sdk.calls.CntRestCalls and
// the OAuth token endpoint, served on a free localhost port, in memory. It starts empty or from a
// JSON file (stubs/backend-sample.json is one), stores what the app sends and answers from it.
// Backend.start(file) starts it and points the app at it (system property ctkit.base_url). The
// sign-in server of the browser sign-in (authorization page, token endpoint, end-session page) is
// the same API over HTTPS on a second free port (system property ctkit.auth_url), with a
// self-signed certificate for localhost made once per JVM with the JDK's keytool; the JVM's trust
// store (javax.net.ssl.trustStore) is pointed at it, as a device trusts its server's certificate.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.nio.file.Files
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.OffsetDateTime
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executors

/** A refusal of the API: answered with {"code": "api.error.<status>.<reason>"}. */
class ApiError(val status: Int, val reason: String) : Exception(reason)

/** A non-JSON answer (a stored file, a page). */
class Raw(val type: String, val bytes: ByteArray)

/** A redirect to another address (the sign-in page's answer). */
class Redirect(val location: String)

class Request(
    val method: String,
    val path: List<String>,
    private val query: Map<String, List<String>>,
    val body: ByteArray,
    val contentType: String,
    val authorization: String?
) {
    val args = ArrayList<String>()
    fun id(i: Int = 0): Int = args[i].toIntOrNull() ?: throw ApiError(404, "not-found")
    fun q(name: String): String? = query[name]?.firstOrNull()
    val json: JsonObject by lazy {
        runCatching { JsonParser.parseString(String(body)).asJsonObject }.getOrElse { JsonObject() }
    }
    val form: Map<String, String> by lazy { parseQuery(String(body)).mapValues { it.value.first() } }
}

/** A table per collection: JSON objects with an "id", numbered from 1 where not given. */
class Store {
    val tables = LinkedHashMap<String, MutableList<JsonObject>>()
    fun table(name: String): MutableList<JsonObject> = tables.getOrPut(name) { ArrayList() }
    fun find(name: String, id: Any?): JsonObject? = table(name).firstOrNull { it.str("id") == id?.toString() }
    fun where(name: String, test: (JsonObject) -> Boolean): List<JsonObject> = table(name).filter(test)
    fun insert(name: String, o: JsonObject): JsonObject {
        if (!o.has("id")) o.addProperty("id", (table(name).mapNotNull { it.str("id")?.toIntOrNull() }.maxOrNull() ?: 0) + 1)
        table(name).add(o)
        return o
    }
}

class Backend private constructor(val store: Store) {
    private lateinit var server: HttpServer
    private lateinit var signIn: HttpsServer
    lateinit var url: String
        private set
    /** The sign-in server's address (HTTPS). */
    lateinit var authUrl: String
        private set
    val api = Api(this)

    /** Issued tokens: access, refresh (a user's), client (no user). */
    class Token(val kind: String, val userId: Int?, val expires: Long)
    val tokens = HashMap<String, Token>()

    fun stop() {
        server.stop(0)
        signIn.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val (status, type, bytes) = try {
            val request = Request(
                exchange.requestMethod, uri.rawPath.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") },
                parseQuery(uri.rawQuery), exchange.requestBody.readBytes(),
                exchange.requestHeaders.getFirst("Content-Type") ?: "", exchange.requestHeaders.getFirst("Authorization")
            )
            synchronized(store) {
                when (val answer = api.dispatch(request)) {
                    is Raw -> Triple(200, answer.type, answer.bytes)
                    is Redirect -> Triple(302, "text/plain", ByteArray(0)).also { exchange.responseHeaders.add("Location", answer.location) }
                    else -> Triple(200, JSON, GSON.toJson(answer as JsonElement).toByteArray())
                }
            }
        } catch (e: ApiError) {
            Triple(e.status, JSON, error(e))
        } catch (e: Exception) {
            e.printStackTrace()
            Triple(500, JSON, error(ApiError(500, "internal")))
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun error(e: ApiError): ByteArray = JsonObject().apply {
        addProperty("code", "api.error.${e.status}.${e.reason}")
        addProperty("message", e.reason)
        addProperty("correlation_id", UUID.randomUUID().toString())
    }.toString().toByteArray()

    companion object {
        /** System property naming the data file when start() gets none. */
        const val DATA = "ctkit.backend.data"
        private const val JSON = "application/json; charset=utf-8"
        val GSON = GsonBuilder().serializeNulls().create()!!

        /** Starts on a free localhost port, from the data file if any, and points the app at it. */
        @JvmStatic
        @JvmOverloads
        fun start(data: File? = System.getProperty(DATA)?.let { File(it) }): Backend {
            val backend = Backend(Store())
            data?.let { backend.load(it) }
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            server.createContext("/") { backend.handle(it) }
            server.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend").apply { isDaemon = true } }
            server.start()
            backend.server = server
            backend.url = "http://localhost:${server.address.port}/"
            System.setProperty("ctkit.base_url", backend.url)
            val signIn = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            signIn.httpsConfigurator = HttpsConfigurator(tls)
            signIn.createContext("/") { backend.handle(it) }
            signIn.executor = server.executor
            signIn.start()
            backend.signIn = signIn
            backend.authUrl = "https://localhost:${signIn.address.port}"
            System.setProperty("ctkit.auth_url", backend.authUrl)
            return backend
        }

        private const val PASS = "sign-in"
        private const val KEYS = "ctkit.auth_keystore"
        /** The key store, made once per JVM (the JVM's default TLS context, once made, keeps its trust store). */
        private val keys: File by lazy {
            System.getProperty(KEYS)?.let { File(it) }?.takeIf { it.exists() } ?: File(Files.createTempDirectory("backend").toFile(), "sign-in.p12").also {
                it.deleteOnExit()
                it.parentFile.deleteOnExit()
                val keytool = File(System.getProperty("java.home"), "bin/keytool").path
                val made = ProcessBuilder(keytool, "-genkeypair", "-alias", PASS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12", "-keystore", it.path,
                    "-storepass", PASS, "-keypass", PASS).redirectErrorStream(true).start().waitFor()
                check(made == 0) { "keytool could not make the sign-in server's certificate" }
                System.setProperty(KEYS, it.path)
            }.also {
                System.setProperty("javax.net.ssl.trustStore", it.path)
                System.setProperty("javax.net.ssl.trustStorePassword", PASS)
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            }
        }
        private val tls: SSLContext by lazy {
            val store = KeyStore.getInstance("PKCS12").apply { keys.inputStream().use { load(it, PASS.toCharArray()) } }
            SSLContext.getInstance("TLS").apply {
                init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, PASS.toCharArray()) }.keyManagers, null, null)
                // The JDK's TLS sets up its named groups on first use, which fails once Robolectric has put Conscrypt
                // first among the security providers (the start's backend runs outside the sandbox): done now.
                createSSLEngine()
            }
        }
    }

    fun load(file: File) {
        JsonParser.parseString(file.readText()).asJsonObject.entrySet().filter { it.value.isJsonArray }.forEach { (name, rows) ->
            rows.asJsonArray.forEach { store.insert(name, normalise(it.asJsonObject)) }
        }
        store.table("rides").forEach { api.complete(it) }
    }
}

// JSON and date helpers

fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
fun JsonObject.int(key: String): Int? = str(key)?.toDoubleOrNull()?.toInt()
fun JsonObject.dbl(key: String): Double = str(key)?.toDoubleOrNull() ?: 0.0
fun JsonObject.bool(key: String): Boolean = str(key) == "true"
fun JsonObject.date(key: String): Date? = parseDate(str(key))
fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject
fun json(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    pairs.forEach { (k, v) -> add(k, element(v)) }
}
fun element(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Date -> JsonPrimitive(iso(v))
    is Collection<*> -> JsonArray().apply { v.forEach { add(element(it)) } }
    else -> JsonPrimitive(v.toString())
}

fun iso(d: Date): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(d)

/** Dates as the sample (ISO 8601), the app's queries (yyyy-MM-dd'T'HH:mm:ssZ) and Gson's default write them. */
fun parseDate(s: String?): Date? {
    if (s.isNullOrBlank()) return null
    runCatching { return Date.from(OffsetDateTime.parse(s).toInstant()) }
    for (format in listOf(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US), DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US))) {
        runCatching { return format.parse(s) }
    }
    return null
}

/** Writes every date field (…date, from, till) as ISO 8601. */
fun normalise(o: JsonObject): JsonObject {
    o.entrySet().toList().forEach { (k, v) ->
        if ((k.lowercase().endsWith("date") || k == "from" || k == "till") && v.isJsonPrimitive) parseDate(v.asString)?.let { o.addProperty(k, iso(it)) }
        if (v.isJsonObject) normalise(v.asJsonObject)
    }
    return o
}

fun parseQuery(q: String?): Map<String, List<String>> = if (q.isNullOrEmpty()) emptyMap() else
    q.split('&').filter { it.isNotEmpty() }.map { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        .groupBy({ URLDecoder.decode(it.first, "UTF-8") }, { it.second })
