// Stand-in for the Supabase backend: the in-memory tables, their column defaults and unique keys.
package stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.time.Instant
import java.util.UUID

class DbError(val status: Int, val code: String, override val message: String, val details: String? = null) :
    Exception(message)

/** One row change, as realtime reports it. */
data class Change(val table: String, val type: String, val record: JsonObject?, val oldRecord: JsonObject?, val at: String)

fun nowIso(): String = Instant.now().toString()
fun uuid(): String = UUID.randomUUID().toString()

class Db(private val onChange: (Change) -> Unit) {
    private val tables = LinkedHashMap<String, MutableList<JsonObject>>()

    private val str = { s: String -> { JsonPrimitive(s) } }
    private val num = { n: Number -> { JsonPrimitive(n) } }
    private val nul = { JsonNull }
    private val id = { JsonPrimitive(uuid()) }
    private val now = { JsonPrimitive(nowIso()) }

    /** Column defaults, applied to columns an insert leaves out (as the database's DEFAULTs). */
    private val defaults: Map<String, Map<String, () -> JsonElement>> = mapOf(
        "artworks" to mapOf(
            "id" to id, "title" to str(""), "title_zh" to str(""), "technique" to str(""),
            "technique_zh" to str(""), "dimensions" to str(""), "price" to num(0.0), "currency" to str("TWD"),
            "description" to str(""), "description_zh" to str(""), "image_url" to str(""),
            "additional_image_urls" to { JsonArray(emptyList()) }, "video_url" to str(""),
            "status" to str("available"), "category" to str("landscape"), "artwork_date" to str(""),
            "display_order" to num(0), "created_at" to now, "updated_at" to now,
        ),
        "sales" to mapOf(
            "id" to id, "artist_id" to { JsonPrimitive(artistId()) }, "amount" to num(0.0), "currency" to str("TWD"),
            "payment_intent_id" to str(""), "shipping_cost" to num(0.0), "shipping_zone" to str("taiwan"),
            "discount_amount" to num(0.0), "total_amount" to num(0.0), "coupon_code" to nul,
            "tracking_number" to nul, "tracking_carrier" to nul, "shipping_status" to str("not_shipped"),
            "refund_requested" to { JsonPrimitive(false) }, "status" to str("pending"), "order_id" to nul,
            "created_at" to now,
        ),
        "customers" to mapOf(
            "id" to id, "email" to str(""), "name" to str(""), "phone" to str(""), "shipping_address" to str(""),
            "address" to str(""), "floor_apt" to str(""), "city" to str(""), "state" to str(""),
            "postal_code" to str(""), "country" to str(""), "country_iso" to str(""), "total_purchases" to num(0),
            "total_spent" to num(0.0), "notes" to nul, "created_at" to now, "last_purchase_at" to nul,
        ),
        "coupons" to mapOf(
            "id" to id, "description" to str(""), "discount_type" to str("percentage"),
            "discount_value" to num(0.0), "min_purchase" to num(0.0), "max_uses" to num(0),
            "current_uses" to num(0), "is_active" to { JsonPrimitive(true) }, "valid_from" to nul,
            "valid_until" to nul, "created_at" to now,
        ),
        "user_favorites" to mapOf("id" to id, "customer_email" to nul, "created_at" to now),
        "cart_items" to mapOf("id" to id, "added_at" to now),
        "artist_profile" to mapOf("id" to id, "name" to str("Lin Wen"), "updated_at" to now),
        "notifications" to mapOf(
            "id" to id, "type" to str("new_artwork"), "title" to str(""), "title_zh" to str(""),
            "body" to str(""), "body_zh" to str(""), "artwork_id" to nul, "image_url" to nul,
            "status" to str("pending"), "created_at" to now, "sent_at" to nul,
        ),
        "admin_users" to mapOf("id" to id, "role" to str("admin"), "created_at" to now),
        "auth_users" to mapOf("id" to id, "created_at" to now),
        "newsletter_subscribers" to mapOf(
            "id" to id, "confirmed" to { JsonPrimitive(false) }, "created_at" to now, "confirmed_at" to nul,
        ),
        "newsletter_sends" to mapOf("id" to id, "created_at" to now),
    )

    /** Unique keys besides the primary key `id`, with the constraint names PostgreSQL would give. */
    private val uniques: Map<String, List<List<String>>> = mapOf(
        "user_favorites" to listOf(listOf("device_id", "artwork_id")),
        "cart_items" to listOf(listOf("device_id", "artwork_id")),
        "coupons" to listOf(listOf("code")),
        "customers" to listOf(listOf("email")),
        "admin_users" to listOf(listOf("username")),
        "auth_users" to listOf(listOf("email")),
        "newsletter_subscribers" to listOf(listOf("email")),
    )

    /** Tables with an `updated_at` the database refreshes on every update. */
    private val touchOnUpdate = setOf("artworks", "artist_profile")

    fun hasTable(table: String) = table in defaults

    private fun artistId(): String =
        (tables["artist_profile"]?.firstOrNull()?.get("id") as? JsonPrimitive)?.content ?: ""

    /**
     * Rows come back in insertion order, so callers using firstOrNull always get the oldest match;
     * PostgreSQL gives no row order without ORDER BY.
     */
    @Synchronized
    fun rows(table: String): List<JsonObject> = tables[table]?.toList() ?: emptyList()

    /** Puts a row in as it is, without defaults or change events (seeding). */
    @Synchronized
    fun load(table: String, row: JsonObject) {
        tables.getOrPut(table) { mutableListOf() }.add(row)
    }

    @Synchronized
    fun insert(table: String, row: JsonObject): JsonObject {
        val tableDefaults = defaults[table] ?: throw DbError(404, "42P01", "relation \"public.$table\" does not exist")
        val full = LinkedHashMap<String, JsonElement>()
        tableDefaults.forEach { (col, make) -> full[col] = row[col] ?: make() }
        // Columns that the defaults don't list are kept as given, with no check that they exist,
        // where PostgreSQL rejects an unknown column.
        full.putAll(row)
        val record = JsonObject(full)
        val list = tables.getOrPut(table) { mutableListOf() }
        checkUnique(table, list, record, null)
        list.add(record)
        onChange(Change(table, "INSERT", record, null, nowIso()))
        return record
    }

    @Synchronized
    fun update(table: String, where: (JsonObject) -> Boolean, patch: JsonObject): List<JsonObject> {
        // An unknown table gives an empty list here and in delete, while insert throws 42P01 for
        // it; PostgreSQL rejects an update or delete on a missing relation with that error.
        val list = tables[table] ?: return emptyList()
        val changed = mutableListOf<JsonObject>()
        for (i in list.indices) {
            val old = list[i]
            if (!where(old)) continue
            val merged = LinkedHashMap(old).apply {
                putAll(patch)
                if (table in touchOnUpdate && "updated_at" !in patch) put("updated_at", JsonPrimitive(nowIso()))
            }
            val record = JsonObject(merged)
            // A clash on a later row throws after earlier rows were already replaced and reported,
            // leaving a partial change; a PostgreSQL UPDATE statement either applies in full or
            // rolls back.
            checkUnique(table, list, record, i)
            list[i] = record
            changed += record
            onChange(Change(table, "UPDATE", record, old, nowIso()))
        }
        return changed
    }

    @Synchronized
    fun delete(table: String, where: (JsonObject) -> Boolean): List<JsonObject> {
        val list = tables[table] ?: return emptyList()
        val removed = list.filter(where)
        list.removeAll(removed)
        removed.forEach { onChange(Change(table, "DELETE", null, it, nowIso())) }
        return removed
    }

    private fun checkUnique(table: String, list: List<JsonObject>, record: JsonObject, selfIndex: Int?) {
        for (cols in listOf(listOf("id")) + uniques[table].orEmpty()) {
            val key = cols.map { record[it] }
            if (key.any { it == null || it is JsonNull }) continue
            val clash = list.withIndex().any { (i, r) -> i != selfIndex && cols.map { r[it] } == key }
            if (clash) {
                val name = if (cols == listOf("id")) "${table}_pkey" else "${table}_${cols.joinToString("_")}_key"
                throw DbError(
                    409, "23505", "duplicate key value violates unique constraint \"$name\"",
                    "Key (${cols.joinToString(", ")})=(${key.joinToString(", ") { (it as JsonPrimitive).content }}) already exists.",
                )
            }
        }
    }
}
