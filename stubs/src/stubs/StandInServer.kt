// Stand-in for the Supabase backend (PostgREST, GoTrue, Storage, edge functions, Realtime) and, in
// Geocoder.kt, for the OpenCage geocoder: one Ktor server on loopback, its state in memory, seeded from
// stubs/seed.json. Mails are not sent: they go to [StandInServer.outbox] and the log.
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** A mail the server would have sent. */
data class Mail(val to: String, val subject: String, val body: String, val at: String = nowIso())

class StandInServer(
    val port: Int = 54321,
    val host: String = "127.0.0.1",
    val dataDir: File = File(System.getProperty("stubs.dir") ?: "stubs"),
) {
    /** The base URL the app's SUPABASE_URL setting names; also the prefix of public storage URLs. */
    val baseUrl get() = "http://$host:$port"
    val anonKey get() = Tokens.ANON_KEY

    /** How long an e-mail OTP code stays valid. */
    @Volatile var otpTtlSeconds: Long = 600
    /** How long an admin-login token stays valid. */
    @Volatile var adminTokenTtlSeconds: Long = 24 * 3600
    /** How long an OTP session's access token stays valid. */
    @Volatile var sessionTtlSeconds: Long = 3600

    private val mails = CopyOnWriteArrayList<Mail>()
    val outbox: List<Mail> get() = mails.toList()
    /** Called for each new mail (main() prints them). */
    @Volatile var onMail: (Mail) -> Unit = {}

    internal val realtime = Realtime(this)
    internal val db = Db { realtime.dispatch(it) }
    internal val storage = Storage()
    internal val auth = AuthState()
    internal val geocoder = Geocoder(File(dataDir, "gazetteer.json"))
    private var engine: EmbeddedServer<*, *>? = null

    init {
        seed()
    }

    /** A snapshot of a table's rows (also the internal ones: admin_users, newsletter_subscribers, ...). */
    fun rows(table: String): List<JsonObject> = db.rows(table)

    /** Inserts a row as the database would (defaults, unique keys, realtime events). */
    fun insert(table: String, row: JsonObject): JsonObject = db.insert(table, row)

    /** Updates the row with this id as the database would; returns the new row or null. */
    fun update(table: String, id: String, patch: JsonObject): JsonObject? =
        db.update(table, { it["id"]?.jsonPrimitive?.content == id }, patch).firstOrNull()

    /** A fresh admin token as admin-login hands out, valid for [ttlSeconds] (negative: already expired). */
    fun issueAdminToken(ttlSeconds: Long = adminTokenTtlSeconds): String {
        val admin = db.rows("admin_users").first()
        return adminToken(admin, ttlSeconds)
    }

    fun start(): StandInServer {
        engine = embeddedServer(CIO, port = port, host = host) {
            install(WebSockets)
            routing {
                restRoutes(this@StandInServer)
                authRoutes(this@StandInServer)
                storageRoutes(this@StandInServer)
                functionRoutes(this@StandInServer)
                realtimeRoutes(this@StandInServer)
                geocoderRoutes(this@StandInServer)
            }
        }.start(wait = false)
        return this
    }

    fun stop() {
        engine?.stop(100, 1000)
        engine = null
    }

    internal fun mail(to: String, subject: String, body: String) {
        val m = Mail(to, subject, body)
        mails += m
        onMail(m)
    }

    private fun seed() {
        val seed = Json.parseToJsonElement(File(dataDir, "seed.json").readText().replace("{base}", baseUrl)).jsonObject
        for ((table, rows) in seed) {
            when (table) {
                "storage" -> rows.jsonObject.forEach { (key, file) ->
                    storage.put(key, File(dataDir, file.jsonPrimitive.content).readBytes(), "image/png")
                }
                else -> if (!table.startsWith("_")) rows.jsonArray.forEach { db.load(table, it.jsonObject) }
            }
        }
    }
}

internal fun adminToken(admin: JsonObject, ttlSeconds: Long): String {
    val now = Tokens.now()
    return Tokens.sign(
        JsonObject(
            mapOf(
                "sub" to admin["id"]!!,
                "role" to JsonPrimitive("authenticated"),
                "aud" to JsonPrimitive("authenticated"),
                "app_role" to JsonPrimitive("admin"),
                "username" to admin["username"]!!,
                "iat" to JsonPrimitive(now),
                "exp" to JsonPrimitive(now + ttlSeconds),
            )
        )
    )
}

// ---- small helpers shared by the route files ----

internal val json = Json { ignoreUnknownKeys = true }

internal suspend fun ApplicationCall.respondJson(body: JsonElement, status: HttpStatusCode = HttpStatusCode.OK) =
    respondText(body.toString(), ContentType.Application.Json, status)

internal suspend fun ApplicationCall.receiveJson(): JsonElement? =
    runCatching { json.parseToJsonElement(receiveText()) }.getOrNull()

internal fun ApplicationCall.bearer(): String? =
    request.headers["Authorization"]?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()

internal fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { (k, v) -> k to el(v) })

internal fun el(v: Any?): JsonElement = when (v) {
    null -> kotlinx.serialization.json.JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is List<*> -> kotlinx.serialization.json.JsonArray(v.map(::el))
    is Map<*, *> -> JsonObject(v.entries.associate { (k, x) -> k.toString() to el(x) })
    else -> JsonPrimitive(v.toString())
}

internal fun JsonObject.str(key: String): String? =
    (this[key] as? JsonPrimitive)?.takeUnless { it is kotlinx.serialization.json.JsonNull }?.content

internal fun JsonObject.num(key: String): Double = str(key)?.toDoubleOrNull() ?: 0.0

/** Runs the server on its port until the process ends, printing each mail of the outbox. */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: System.getProperty("stubs.port")?.toIntOrNull() ?: 54321
    val server = StandInServer(port)
    server.onMail = { println("=== MAIL to ${it.to}: ${it.subject}\n${it.body}\n===") }
    server.start()
    println("Stand-in Supabase backend on ${server.baseUrl}  (anon key: ${server.anonKey})")
    Thread.currentThread().join()
}
