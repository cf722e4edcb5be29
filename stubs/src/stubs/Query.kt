// Stand-in for the Supabase backend: PostgREST's filter, order, select and limit query syntax.
package stubs

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** The parsed query string of one /rest/v1 request. */
class Query(params: List<Pair<String, String>>) {
    val filters = mutableListOf<(JsonObject) -> Boolean>()
    /** Values of `col=eq.value` filters, per column. */
    val eqValues = mutableMapOf<String, MutableList<String>>()
    var select: List<String>? = null
    var order: List<Triple<String, Boolean, Boolean>> = emptyList() // column, descending, nulls first
    var limit: Int? = null
    var offset: Int = 0

    init {
        for ((key, value) in params) {
            when (key) {
                "select" -> select = value.split(",").map { it.trim() }.takeUnless { "*" in it }
                "order" -> order = value.split(",").filter { it.isNotBlank() }.map { parseOrder(it) }
                "limit" -> limit = value.toInt()
                "offset" -> offset = value.toInt()
                "columns", "on_conflict" -> Unit
                "or" -> filters += or(value)
                else -> filters += condition(key, value)
            }
        }
    }

    fun matches(row: JsonObject) = filters.all { it(row) }

    fun apply(rows: List<JsonObject>): List<JsonObject> {
        var out = rows.filter(::matches)
        if (order.isNotEmpty()) out = out.sortedWith { a, b ->
            order.firstNotNullOfOrNull { (col, desc, nullsFirst) ->
                compareRows(a[col], b[col], desc, nullsFirst).takeIf { it != 0 }
            } ?: 0
        }
        out = out.drop(offset)
        limit?.let { out = out.take(it) }
        return out.map(::project)
    }

    /**
     * Projection keeps only the listed keys by exact name. PostgREST select features such as
     * aliases (alias:col), casts (::type) and embedded related tables are not applied, so such
     * entries simply match no key.
     */
    fun project(row: JsonObject): JsonObject =
        select?.let { cols -> JsonObject(row.filterKeys { it in cols }) } ?: row

    private fun parseOrder(spec: String): Triple<String, Boolean, Boolean> {
        val parts = spec.split(".")
        val desc = "desc" in parts.drop(1)
        val nullsFirst = when {
            "nullsfirst" in parts -> true
            "nullslast" in parts -> false
            else -> desc
        }
        return Triple(parts[0], desc, nullsFirst)
    }

    private fun compareRows(a: JsonElement?, b: JsonElement?, desc: Boolean, nullsFirst: Boolean): Int {
        val an = a == null || a is JsonNull
        val bn = b == null || b is JsonNull
        if (an || bn) return when {
            an && bn -> 0
            an -> if (nullsFirst) -1 else 1
            else -> if (nullsFirst) 1 else -1
        }
        val c = compareValues(a!!, (b as? JsonPrimitive)?.content ?: b.toString())
        return if (desc) -c else c
    }

    /** `col=op.value`; `or=(a.op.v,b.op.v)`. */
    private fun condition(column: String, spec: String): (JsonObject) -> Boolean {
        val op = spec.substringBefore(".")
        val raw = spec.substringAfter(".", "")
        if (op == "eq") eqValues.getOrPut(column) { mutableListOf() } += unquote(raw)
        // Only eq, gte, lte, in and ilike are understood. Any other operator gives a PGRST100
        // error here, including PostgREST's neq, gt, lt, like, is and the not. forms.
        val test: (JsonElement?) -> Boolean = when (op) {
            "eq" -> { v -> v.notNull() && compareValues(v!!, unquote(raw)) == 0 }
            "gte" -> { v -> v.notNull() && compareValues(v!!, unquote(raw)) >= 0 }
            "lte" -> { v -> v.notNull() && compareValues(v!!, unquote(raw)) <= 0 }
            "in" -> {
                val options = splitTopLevel(raw.removePrefix("(").removeSuffix(")")).map(::unquote)
                ({ v -> v.notNull() && options.any { compareValues(v!!, it) == 0 } })
            }
            "ilike" -> {
                val regex = likeRegex(unquote(raw))
                ({ v -> v.notNull() && regex.matches(text(v!!)) })
            }
            else -> throw DbError(400, "PGRST100", "\"failed to parse filter ($spec)\"")
        }
        return { row -> test(row[column]) }
    }

    /**
     * Each part is taken as a plain col.op.value. Nested and(...) or or(...) groups, which
     * PostgREST accepts inside or, are not parsed as groups here.
     */
    private fun or(spec: String): (JsonObject) -> Boolean {
        val parts = splitTopLevel(spec.trim().removePrefix("(").removeSuffix(")")).map { part ->
            condition(part.substringBefore("."), part.substringAfter("."))
        }
        return { row -> parts.any { it(row) } }
    }

    companion object {
        private fun JsonElement?.notNull() = this != null && this !is JsonNull

        fun text(v: JsonElement) = (v as? JsonPrimitive)?.content ?: v.toString()

        /** Numbers compare as numbers, everything else (ISO timestamps too) as text. */
        fun compareValues(v: JsonElement, other: String): Int {
            val p = v as? JsonPrimitive ?: return v.toString().compareTo(other)
            val a = p.content.toDoubleOrNull()
            val b = other.toDoubleOrNull()
            return if (!p.isString && a != null && b != null) a.compareTo(b) else p.content.compareTo(other)
        }

        fun likeRegex(pattern: String): Regex {
            val sb = StringBuilder()
            for (c in pattern) sb.append(
                when (c) {
                    '%', '*' -> ".*"
                    '_' -> "."
                    else -> Regex.escape(c.toString())
                }
            )
            return Regex(sb.toString(), setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
        }

        fun unquote(s: String): String {
            val t = s.trim()
            if (t.length < 2 || !t.startsWith("\"") || !t.endsWith("\"")) return t
            return t.substring(1, t.length - 1).replace(Regex("\\\\(.)"), "$1")
        }

        /** Splits on commas outside double quotes and parentheses. */
        fun splitTopLevel(s: String): List<String> {
            val out = mutableListOf<String>()
            val cur = StringBuilder()
            var depth = 0
            var quoted = false
            var i = 0
            while (i < s.length) {
                val c = s[i]
                when {
                    quoted && c == '\\' && i + 1 < s.length -> { cur.append(c).append(s[i + 1]); i++ }
                    c == '"' -> { quoted = !quoted; cur.append(c) }
                    !quoted && c == '(' -> { depth++; cur.append(c) }
                    !quoted && c == ')' -> { depth--; cur.append(c) }
                    !quoted && depth == 0 && c == ',' -> { out += cur.toString(); cur.clear() }
                    else -> cur.append(c)
                }
                i++
            }
            if (cur.isNotEmpty() || out.isNotEmpty()) out += cur.toString()
            return out
        }
    }
}
