// Stand-in for the OpenCage geocoder: GET /geocode/v1/json answered from stubs/gazetteer.json.
// A Taiwan postal code gives its district (components.city) and city (components.state); other
// queries are matched against the gazetteer's streets.
package stubs

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import java.io.File

internal class Geocoder(file: File) {
    class Name(val en: String, val zh: String) {
        fun of(zh: Boolean) = if (zh) this.zh else en
        fun all() = listOf(norm(en), norm(zh))
    }
    class District(val postcode: String, val city: Name, val district: Name, val streets: List<Name>)

    private val country: Name
    private val countryCode: String
    private val districts: List<District>

    init {
        val root = json.parseToJsonElement(file.readText()).jsonObject
        fun name(o: JsonObject?) = Name(o?.str("en").orEmpty(), o?.str("zh").orEmpty())
        val c = root["country"]!!.jsonObject
        country = name(c)
        countryCode = c.str("code")!!
        districts = root["districts"]!!.jsonArray.map { it.jsonObject }.map { d ->
            District(
                d.str("postcode")!!, name(d["city"]?.jsonObject), name(d["district"]?.jsonObject),
                d["streets"]!!.jsonArray.map { name(it.jsonObject) },
            )
        }
    }

    fun search(query: String, countryFilter: String?, zh: Boolean, limit: Int): List<JsonObject> {
        if (countryFilter != null && countryFilter.split(",").none { it.trim().equals(countryCode, true) }) return emptyList()
        val tokens = query.split(Regex("[\\s,]+")).map(::norm).filter { it.isNotEmpty() && it !in country.all() }
        if (tokens.isEmpty()) return emptyList()
        val postal = Regex("^(\\d{3})(-?\\d{2,3})?$")
        postal.find(tokens.joinToString(""))?.let { m ->
            val d = districts.firstOrNull { it.postcode == m.groupValues[1] } ?: return emptyList()
            return listOf(result(d, null, null, tokens.joinToString(""), zh))
        }
        val number = tokens.firstOrNull { it.trimEnd('號', '号').all(Char::isDigit) }
        val words = tokens - setOfNotNull(number)
        val out = mutableListOf<JsonObject>()
        for (d in districts) for (street in d.streets) {
            val fields = street.all() + d.district.all() + d.city.all() + d.postcode
            val hitsRoad = words.any { w -> street.all().any { it.contains(w) || w.contains(it) } }
            val all = words.all { w -> fields.any { it.contains(w) } || street.all().any { w.contains(it) } }
            if (hitsRoad && all) out += result(d, street, number?.trimEnd('號', '号'), d.postcode, zh)
        }
        return out.take(limit)
    }

    private fun result(d: District, street: Name?, number: String?, postcode: String, zh: Boolean): JsonObject {
        val road = street?.of(zh)
        val formatted = if (zh) {
            "$postcode${country.zh}${d.city.zh}${d.district.zh}${road.orEmpty()}${number?.let { "${it}號" }.orEmpty()}"
        } else {
            listOfNotNull(road?.let { listOfNotNull(number, it).joinToString(" ") }, d.district.en, "${d.city.en} $postcode", country.en)
                .joinToString(", ")
        }
        // Each result carries only formatted and components, and has none of the geometry
        // (lat/lng), confidence or bounds fields that OpenCage results include.
        return obj(
            "formatted" to formatted,
            "components" to obj(
                "_type" to if (street == null) "postcode" else "road",
                "house_number" to number, "road" to road, "city" to d.district.of(zh), "state" to d.city.of(zh),
                "postcode" to postcode, "country" to country.of(zh), "country_code" to countryCode,
            ),
        )
    }

    companion object {
        fun norm(s: String) = s.trim().lowercase().replace('台', '臺')
    }
}

internal fun Route.geocoderRoutes(server: StandInServer) {
    get("/geocode/v1/json") {
        val p = call.request.queryParameters
        // Any non-blank key is accepted here, whereas OpenCage answers 401 for a key it does not
        // recognise.
        if (p["key"].isNullOrBlank()) {
            return@get call.respondJson(obj("results" to emptyList<Any>(), "status" to obj("code" to 401, "message" to "missing API key"), "total_results" to 0), HttpStatusCode.Unauthorized)
        }
        val q = p["q"].orEmpty()
        if (q.isBlank()) {
            return@get call.respondJson(obj("results" to emptyList<Any>(), "status" to obj("code" to 400, "message" to "missing query"), "total_results" to 0), HttpStatusCode.BadRequest)
        }
        val results = server.geocoder.search(q, p["countrycode"], p["language"].orEmpty().startsWith("zh"), p["limit"]?.toIntOrNull() ?: 10)
        call.respondJson(obj("results" to results, "status" to obj("code" to 200, "message" to "OK"), "total_results" to results.size))
    }
}
