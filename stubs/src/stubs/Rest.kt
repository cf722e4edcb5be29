// Stand-in for the Supabase backend: PostgREST under /rest/v1/<table>, with the row access rules
// the app relies on (what Supabase does with row-level security).
package stubs

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.util.getOrFail
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/** Tables the app reaches through /rest/v1. */
private val REST_TABLES = setOf(
    "artworks", "sales", "customers", "coupons", "user_favorites", "cart_items", "artist_profile", "notifications",
)

/** Tables anyone may write (the device-keyed ones); every other write needs the admin token. */
private val PUBLIC_WRITE = setOf("user_favorites", "cart_items")

/** Whether [p] may see [row] of [table] (reads and realtime events alike). */
internal fun canRead(p: Principal, table: String, row: JsonObject): Boolean = when {
    table !in REST_TABLES -> false
    p.isAdmin -> true
    table == "sales" -> p.kind == "user" && p.email != null &&
        row.str("customer_email")?.equals(p.email, ignoreCase = true) == true
    table == "coupons" -> row.str("is_active") == "true"
    table == "notifications" -> false
    else -> true
}

internal fun canWrite(p: Principal, table: String) = table in REST_TABLES && (p.isAdmin || table in PUBLIC_WRITE)

/** The principal of a request: its bearer token, else its apikey; an error reply for a bad or expired one. */
internal suspend fun ApplicationCall.principalOrReply(): Principal? {
    val token = bearer() ?: request.headers["apikey"]
    if (token == null) {
        respondJson(obj("message" to "No API key found in request"), HttpStatusCode.Unauthorized)
        return null
    }
    return when (val check = Tokens.check(token)) {
        is TokenCheck.Valid -> check.principal
        TokenCheck.Expired -> {
            respondJson(obj("code" to "PGRST303", "message" to "JWT expired", "details" to null, "hint" to null), HttpStatusCode.Unauthorized)
            null
        }
        TokenCheck.Invalid -> {
            respondJson(obj("code" to "PGRST301", "message" to "JWSError (CompactDecodeError Invalid number of parts)", "details" to null, "hint" to null), HttpStatusCode.Unauthorized)
            null
        }
    }
}

internal suspend fun ApplicationCall.respondDbError(e: DbError) =
    respondJson(obj("code" to e.code, "message" to e.message, "details" to e.details, "hint" to null), HttpStatusCode.fromValue(e.status))

private fun ApplicationCall.query(): Query =
    Query(request.queryParameters.entries().flatMap { (k, vs) -> vs.map { k to it } })

private fun ApplicationCall.wantsRepresentation() = request.headers.getAll("Prefer").orEmpty()
    .any { it.contains("return=representation") }

internal fun Route.restRoutes(server: StandInServer) {
    val db = server.db

    suspend fun ApplicationCall.rest(block: suspend ApplicationCall.(String, Principal, Query) -> Unit) {
        val table = parameters.getOrFail("table")
        val p = principalOrReply() ?: return
        if (table !in REST_TABLES) {
            respondJson(obj("code" to "42P01", "message" to "relation \"public.$table\" does not exist", "details" to null, "hint" to null), HttpStatusCode.NotFound)
            return
        }
        try {
            block(table, p, query())
        } catch (e: DbError) {
            respondDbError(e)
        } catch (e: NumberFormatException) {
            respondDbError(DbError(400, "PGRST100", "failed to parse query: ${e.message}"))
        }
    }

    suspend fun ApplicationCall.denied(p: Principal, table: String) = respondDbError(
        DbError(if (p.kind == "anon") 401 else 403, "42501", "new row violates row-level security policy for table \"$table\"")
    )

    get("/rest/v1/{table}") {
        call.rest { table, p, q ->
            var visible = db.rows(table).filter { canRead(p, table, it) }
            // Customers: without the admin token a row is only found by its exact e-mail (checkout prefill).
            if (table == "customers" && !p.isAdmin) {
                val emails = q.eqValues["email"].orEmpty()
                visible = visible.filter { it.str("email") in emails }
            }
            // Reads always answer with a JSON array and no Content-Range header. The Accept header
            // application/vnd.pgrst.object+json (single-object reads) and Prefer count= are not
            // consulted, unlike PostgREST.
            respondJson(JsonArray(q.apply(visible)))
        }
    }

    post("/rest/v1/{table}") {
        call.rest { table, p, q ->
            if (!canWrite(p, table)) return@rest denied(p, table)
            val body = json.parseToJsonElement(receiveText())
            val objects = (body as? JsonArray)?.map { it.jsonObject } ?: listOf(body.jsonObject)
            val columns = request.queryParameters["columns"]?.split(",")?.map { it.trim().removeSurrounding("\"") }?.toSet()
            // Neither the on_conflict parameter nor a Prefer resolution= header reaches db.insert.
            // Upsert requests that PostgREST would merge are passed on here as plain inserts.
            val inserted = synchronized(db) {
                objects.map { o -> db.insert(table, if (columns == null) o else JsonObject(o.filterKeys { it in columns })) }
            }
            if (wantsRepresentation()) respondJson(JsonArray(inserted.map(q::project)), HttpStatusCode.Created)
            else respond(HttpStatusCode.Created, "")
        }
    }

    patch("/rest/v1/{table}") {
        call.rest { table, p, q ->
            val patch = json.parseToJsonElement(receiveText()).jsonObject
            // A signed-in customer may ask for a refund on its own sales (canRead limits the rows).
            val ownRefund = table == "sales" && p.kind == "user" && patch.keys.all { it.startsWith("refund_request") }
            if (!canWrite(p, table) && !ownRefund) return@rest denied(p, table)
            val changed = db.update(table, { q.matches(it) && canRead(p, table, it) }, patch)
            if (wantsRepresentation()) respondJson(JsonArray(changed.map(q::project)))
            else respond(HttpStatusCode.NoContent, "")
        }
    }

    delete("/rest/v1/{table}") {
        call.rest { table, p, q ->
            if (!canWrite(p, table)) return@rest denied(p, table)
            val removed = db.delete(table) { q.matches(it) && canRead(p, table, it) }
            if (wantsRepresentation()) respondJson(JsonArray(removed.map(q::project)))
            else respond(HttpStatusCode.NoContent, "")
        }
    }
}
