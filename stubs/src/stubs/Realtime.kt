// Stand-in for the Supabase backend: Realtime's Phoenix-channel websocket (vsn 1.0.0 JSON frames):
// phx_join with postgres_changes, heartbeats, access_token, phx_leave, and a postgres_changes push for
// every insert, update and delete the server makes on a subscribed table that the joiner may read.
package stubs

import io.ktor.server.routing.Route
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicLong

internal class Realtime(private val server: StandInServer) {
    class Sub(val id: Long, val event: String, val schema: String, val table: String?, val filter: String?)
    class Joined(@Volatile var principal: Principal, val subs: List<Sub>)
    class Conn(val out: Channel<String>, val fallback: Principal) {
        val channels = ConcurrentHashMap<String, Joined>()
    }

    private val conns = CopyOnWriteArraySet<Conn>()
    private val nextId = AtomicLong(1)

    fun dispatch(change: Change) {
        val row = change.record ?: change.oldRecord ?: return
        for (conn in conns) for ((topic, joined) in conn.channels) {
            if (!canRead(joined.principal, change.table, row)) continue
            // A subscription filter is run through Query, so only eq, gte, lte, in and ilike work.
            // Supabase Realtime also allows neq, lt and gt, which throw a DbError here when a
            // change is dispatched.
            val ids = joined.subs.filter { s ->
                s.schema == "public" && (s.table == null || s.table == change.table) &&
                    (s.event == "*" || s.event == change.type) &&
                    (s.filter == null || Query(listOf(s.filter.substringBefore("=") to s.filter.substringAfter("="))).matches(row))
            }.map { it.id }
            if (ids.isEmpty()) continue
            // On a delete the full old row is sent as old_record. With Postgres's default replica
            // identity, Realtime would carry only the primary key columns there.
            val data = obj(
                "schema" to "public", "table" to change.table, "commit_timestamp" to change.at, "type" to change.type,
                "columns" to row.map { (k, v) -> obj("name" to k, "type" to columnType(v)) },
                "record" to (change.record ?: obj()), "old_record" to (change.oldRecord ?: JsonNull), "errors" to null,
            )
            conn.out.trySend(message(topic, "postgres_changes", obj("ids" to ids, "data" to data), null))
        }
    }

    /**
     * Column types are guessed from each JSON value (array as jsonb, boolean as bool, other
     * non-string primitive as numeric, anything else as text). Realtime instead reports the
     * table's declared Postgres column types.
     */
    private fun columnType(v: Any?): String = when {
        v is JsonArray -> "jsonb"
        v is JsonPrimitive && v !is JsonNull && !v.isString -> if (v.content == "true" || v.content == "false") "bool" else "numeric"
        else -> "text"
    }

    private fun message(topic: String, event: String, payload: JsonObject, ref: String?) =
        obj("topic" to topic, "event" to event, "payload" to payload, "ref" to ref).toString()

    private fun reply(topic: String, ref: String?, status: String, response: JsonObject) =
        message(topic, "phx_reply", obj("status" to status, "response" to response), ref)

    /** Handles one client frame; returns the reply to send, if any. */
    fun onFrame(conn: Conn, text: String): String? {
        val msg = runCatching { json.parseToJsonElement(text).jsonObject }.getOrNull() ?: return null
        val topic = msg.str("topic") ?: return null
        val ref = msg.str("ref")
        val payload = msg["payload"] as? JsonObject ?: obj()
        return when (msg.str("event")) {
            "heartbeat" -> reply(topic, ref, "ok", obj())
            "phx_join" -> {
                val principal = principalFor(payload.str("access_token"), conn)
                    ?: return reply(topic, ref, "error", obj("reason" to "Invalid or expired JWT"))
                val config = payload["config"] as? JsonObject
                val subs = (config?.get("postgres_changes") as? JsonArray).orEmpty().map {
                    val c = it.jsonObject
                    Sub(nextId.getAndIncrement(), c.str("event") ?: "*", c.str("schema") ?: "public", c.str("table"), c.str("filter"))
                }
                conn.channels[topic] = Joined(principal, subs)
                reply(topic, ref, "ok", obj("postgres_changes" to subs.map { s ->
                    JsonObject(buildMap {
                        put("id", JsonPrimitive(s.id)); put("event", JsonPrimitive(s.event)); put("schema", JsonPrimitive(s.schema))
                        s.table?.let { put("table", JsonPrimitive(it)) }
                        s.filter?.let { put("filter", JsonPrimitive(it)) }
                    })
                }))
            }
            "access_token" -> {
                val joined = conn.channels[topic] ?: return null
                joined.principal = principalFor(payload.str("access_token"), conn)
                    ?: return reply(topic, ref, "error", obj("reason" to "Invalid or expired JWT"))
                reply(topic, ref, "ok", obj())
            }
            "phx_leave" -> {
                conn.channels.remove(topic)
                reply(topic, ref, "ok", obj())
            }
            else -> null
        }
    }

    private fun principalFor(token: String?, conn: Conn): Principal? =
        if (token == null) conn.fallback else (Tokens.check(token) as? TokenCheck.Valid)?.principal

    fun open(conn: Conn) = conns.add(conn)
    fun close(conn: Conn) = conns.remove(conn)
}

internal fun Route.realtimeRoutes(server: StandInServer) {
    webSocket("/realtime/v1/websocket") {
        val key = (Tokens.check(call.request.queryParameters["apikey"]) as? TokenCheck.Valid)?.principal
        if (key == null) {
            close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "invalid apikey"))
            return@webSocket
        }
        val conn = Realtime.Conn(Channel(Channel.UNLIMITED), key)
        server.realtime.open(conn)
        val writer = launch { for (m in conn.out) send(Frame.Text(m)) }
        try {
            for (frame in incoming) {
                if (frame is Frame.Text) server.realtime.onFrame(conn, frame.readText())?.let { conn.out.send(it) }
            }
        } finally {
            server.realtime.close(conn)
            conn.out.close()
            writer.cancel()
        }
    }
}
