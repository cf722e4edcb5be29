// Stand-in for the Supabase backend: Storage under /storage/v1 (object upload, public download,
// delete by prefixes), objects kept in memory.
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.contentType
import io.ktor.server.request.receive
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.util.getOrFail
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import java.util.concurrent.ConcurrentHashMap

internal class Storage {
    class Obj(val id: String, val bytes: ByteArray, val contentType: String, val createdAt: String)

    /** Keyed by "bucket/path". */
    val objects = ConcurrentHashMap<String, Obj>()

    fun put(key: String, bytes: ByteArray, contentType: String) {
        objects[key] = Obj(uuid(), bytes, contentType, nowIso())
    }
}

private suspend fun ApplicationCall.storageError(status: HttpStatusCode, error: String, message: String) =
    respondJson(obj("statusCode" to status.value.toString(), "error" to error, "message" to message), status)

internal fun Route.storageRoutes(server: StandInServer) {
    val storage = server.storage

    /** Writes need the admin token. */
    suspend fun ApplicationCall.admin(): Boolean {
        val p = principalOrReply() ?: return false
        // Only a token whose app_role claim is admin may write here; this replaces Supabase
        // Storage's row-level security policies, so every other caller gets this fixed 403 refusal
        // whatever the policies would say.
        if (!p.isAdmin) {
            storageError(HttpStatusCode.Forbidden, "Unauthorized", "new row violates row-level security policy")
            return false
        }
        return true
    }

    get("/storage/v1/object/public/{bucket}/{path...}") {
        // This route serves an object from any bucket and never checks whether the bucket is
        // public. In Supabase Storage, the public object path works only for buckets marked
        // public.
        val key = call.parameters.getOrFail("bucket") + "/" + call.parameters.getAll("path").orEmpty().joinToString("/")
        val o = storage.objects[key] ?: return@get call.storageError(HttpStatusCode.NotFound, "not_found", "Object not found")
        call.respondBytes(o.bytes, ContentType.parse(o.contentType))
    }

    suspend fun ApplicationCall.upload() {
        if (!admin()) return
        val bucket = parameters.getOrFail("bucket")
        val path = parameters.getAll("path").orEmpty().joinToString("/")
        val key = "$bucket/$path"
        if (request.headers["x-upsert"] != "true" && storage.objects.containsKey(key)) {
            return storageError(HttpStatusCode.BadRequest, "Duplicate", "The resource already exists")
        }
        val bytes = receive<ByteArray>()
        storage.put(key, bytes, request.contentType().withoutParameters().toString())
        respondJson(obj("Key" to key, "Id" to storage.objects[key]!!.id))
    }

    post("/storage/v1/object/{bucket}/{path...}") { call.upload() }

    delete("/storage/v1/object/{bucket}") {
        if (!call.admin()) return@delete
        val bucket = call.parameters.getOrFail("bucket")
        val prefixes = (call.receiveJson() as? JsonObject)?.get("prefixes")?.jsonArray?.map { it.jsonPrimitive.content }
            ?: return@delete call.storageError(HttpStatusCode.BadRequest, "invalid_request", "prefixes required")
        val removed = prefixes.mapNotNull { name ->
            storage.objects.remove("$bucket/$name")?.let { o ->
                obj("name" to name, "bucket_id" to bucket, "id" to o.id, "created_at" to o.createdAt)
            }
        }
        call.respondJson(JsonArray(removed))
    }
}
