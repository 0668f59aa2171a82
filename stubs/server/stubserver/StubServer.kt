// Stand-in for the app's backend servers (remote settings, alert messages, articles, push tokens,
// installations, database and file downloads), which cannot be had here; see README "Stand-ins".
// It answers over https on localhost, the address assets/sdkconfig.json names, from its own small
// data set (stubs/server/data.json, files/, and the newer database the build makes from the seed),
// which tests may change. The certificate is made when it starts, and this JVM is set to trust it.
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

/**
 * Routes each HTTPS request by its path (and POST for article updates and push registration) to a
 * handler that builds a JSON reply from the live `data` object, so a test's change to `data` shows
 * in the next reply. Any exception while handling becomes a 500 whose body is the exception's
 * message. `start` must run before any request, and it replaces the JVM's default SSL context and
 * socket factory. Paths under /files are served only when they resolve to a file inside the files
 * directory. Distances use the spherical law of cosines, converting degrees of arc to miles at 60
 * × 1.1515 each, so 1° is about 69.09 miles.
 */
class StubServer(
    private val port: Int = 18443,
    baseDir: File = File(System.getProperty("user.dir")),
) {
    private val filesDir = File(baseDir, "stubs/server/files")
    private val databaseFile = File(baseDir, "target/stub-server/modes.sqlite3")

    /** The server's data set; tests may change it while the server runs. */
    val data: JsonObject = JsonParser.parseString(File(baseDir, "stubs/server/data.json").readText()).asJsonObject

    /** Push tokens registered so far. */
    val tokens = CopyOnWriteArrayList<String>()

    fun start(): StubServer {
        val context = sslContext()
        // This JVM (the app's host) trusts the certificate made above.
        SSLContext.setDefault(context)
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
        val https = HttpsServer.create(InetSocketAddress("localhost", port), 0)
        https.httpsConfigurator = HttpsConfigurator(context)
        https.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, (e.message ?: e.toString()).toByteArray())
            }
        }
        https.start()
        return this
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val parts = path.trim('/').split('/')
        when {
            path == "/remoteSettings.json" -> json(exchange, remoteSettings())
            path == "/messages.json" -> json(exchange, alertMessage())
            path == "/articles/update" && exchange.requestMethod == "POST" -> json(exchange, changedArticles(body))
            path == "/push/register" && exchange.requestMethod == "POST" -> {
                tokens.add(JsonParser.parseString(body).asJsonObject.get("token").asString)
                json(exchange, JsonObject().apply { addProperty("registered", true) })
            }
            parts.size == 4 && parts[0] == "locations" && parts[1] == "getInstallationContactsbyDistance" ->
                json(exchange, installationsNear(parts[2], parts[3].toDouble()))
            parts.size == 3 && parts[0] == "locations" && parts[1] == "getInstallationInfo" ->
                json(exchange, items(installations().filter { it.get("id").asString == parts[2] }.map { it.deepCopy().apply { remove("contId") } }))
            parts.size == 3 && parts[0] == "locations" && parts[1] == "getInstallationContactInfo" ->
                json(exchange, items(installations().filter { it.get("id").asString == parts[2] }
                    .map { JsonObject().apply { addProperty("CONT_ID", it.get("contId").asString) } }))
            path == "/database/modes.sqlite3" -> reply(exchange, 200, databaseFile.readBytes())
            parts[0] == "files" -> file(exchange, File(filesDir, parts.drop(1).joinToString("/")))
            else -> reply(exchange, 404, "not found".toByteArray())
        }
    }

    private fun remoteSettings() = JsonObject().apply {
        add("appUpdateSettings", JsonObject().apply {
            for (key in listOf("version" to "appVersion", "forceUpdate" to "forceUpdate", "updateMessage" to "updateMessage", "forceDate" to "forceDate")) {
                add(key.first, data.get(key.second))
            }
            add("database", JsonObject().apply {
                add("version", data.get("databaseVersion"))
                add("largeFiles", data.get("largeFiles"))
                add("smallFiles", data.get("smallFiles"))
                add("branchImages", data.get("branchImages"))
            })
        })
    }

    private fun alertMessage() = JsonObject().apply {
        val message = data.getAsJsonObject("message")
        add("lastModifiedDate", message.get("lastModifiedDate"))
        add("message", JsonObject().apply {
            add("id", message.get("id"))
            add("title", message.get("title"))
            add("body", message.get("body"))
        })
    }

    /** The server's articles that are newer than the copy the device says it has. */
    private fun changedArticles(body: String): JsonArray {
        val known = JsonParser.parseString(body).asJsonObject.getAsJsonArray("articles")
            .associate { it.asJsonObject.get("id").asString to it.asJsonObject.get("last_modified")?.takeIf { v -> !v.isJsonNull }?.asString }
        val changed = JsonArray()
        for (article in data.getAsJsonArray("articles").map { it.asJsonObject }) {
            val id = article.get("id").asString
            if (id in known && article.get("last_modified").asString > (known[id] ?: "")) changed.add(article)
        }
        return changed
    }

    /** Installation services within [miles] of a postal code's centre. */
    private fun installationsNear(postalCode: String, miles: Double): JsonObject {
        val centre = data.getAsJsonObject("postalCodes").getAsJsonArray(postalCode)
            ?: return items(emptyList())
        val near = installations().filter {
            distanceInMiles(centre[0].asDouble, centre[1].asDouble, it.get("laty").asDouble, it.get("longx").asDouble) <= miles
        }
        return items(near.map {
            JsonObject().apply {
                add("INST_ID", it.get("id"))
                addProperty("SETY_ID", 1)
                addProperty("SETY_NAME", " Location")
                add("ADDR_TYPE", it.get("address_type"))
            }
        })
    }

    private fun installations() = data.getAsJsonArray("installations").map { it.asJsonObject }

    private fun items(list: List<JsonObject>) = JsonObject().apply { add("items", JsonArray().apply { list.forEach { add(it) } }) }

    private fun json(exchange: HttpExchange, value: Any) {
        exchange.responseHeaders.add("Content-Type", "application/json")
        reply(exchange, 200, Gson().toJson(value).toByteArray())
    }

    private fun file(exchange: HttpExchange, file: File) {
        if (file.isFile && file.canonicalPath.startsWith(filesDir.canonicalPath + File.separator)) reply(exchange, 200, file.readBytes())
        else reply(exchange, 404, "not found".toByteArray())
    }

    private fun reply(exchange: HttpExchange, status: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** A key pair and self-signed certificate for localhost, made with the JDK's keytool. */
    private fun sslContext(): SSLContext {
        val dir = Files.createTempDirectory("stub-server").toFile()
        val keystore = File(dir, "server.p12")
        val password = "stub-server"
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(
            keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
            "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
            "-keystore", keystore.path, "-storetype", "PKCS12", "-storepass", password, "-keypass", password
        ).redirectErrorStream(true).start()
        val output = process.inputStream.readBytes().toString(Charsets.UTF_8)
        check(process.waitFor() == 0) { "keytool failed: $output" }
        val store = KeyStore.getInstance("PKCS12")
        FileInputStream(keystore).use { store.load(it, password.toCharArray()) }
        dir.deleteRecursively()
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, password.toCharArray()) }
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
        return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, trust.trustManagers, null) }
    }

    companion object {
        /** The server for this JVM, started when first asked for. */
        val shared: StubServer by lazy { StubServer().start() }

        /** Great-circle distance in statute miles. */
        fun distanceInMiles(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            val r = Math.PI / 180
            val cosine = sin(lat1 * r) * sin(lat2 * r) + cos(lat1 * r) * cos(lat2 * r) * cos((lon1 - lon2) * r)
            return acos(cosine.coerceIn(-1.0, 1.0)) / r * 60 * 1.1515
        }
    }
}
