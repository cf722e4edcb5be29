/*
 * Both public lookups go through geocode, which builds an OpenCage forward-geocoding URL with a
 * country filter and a language. It runs the request on the IO dispatcher and returns the raw
 * results. lookup keeps the first result that has a city or a state, while searchAddress maps
 * every result to a suggestion. The city falls back from city to town, village and suburb, and the
 * state falls back to county.
 */
package com.mirevex.gallery.data.repository

import com.mirevex.gallery.BuildConfig
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Postal-code and street lookups for the checkout form over the OpenCage geocoding API
 * (GEOCODER_URL / GEOCODER_KEY). Failures give null or an empty list, never an exception.
 */
@Singleton
class PostalLookupRepository @Inject constructor() {
    /**
     * A client separate from EdgeFunctions, with a shorter read timeout.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()
    private val json = Json { ignoreUnknownKeys = true }

    /** City and state for a postal code, or null when nothing matches. */
    suspend fun lookup(countryCode: String, postalCode: String, lang: String): PostalLookupResult? =
        geocode(postalCode, countryCode, lang)
            .map { it.components }
            .map { PostalLookupResult(city = it.cityName(), state = it.state ?: it.county.orEmpty()) }
            .firstOrNull { it.city.isNotBlank() || it.state.isNotBlank() }

    /** Address suggestions for a free-text street query. */
    suspend fun searchAddress(query: String, countryCode: String, lang: String): List<AddressSuggestion> =
        geocode(query, countryCode, lang).map { result ->
            val c = result.components
            // road joins the parts that are present with a space, road first. Main St with house
            // number 12 gives "Main St 12", Main St with no number gives "Main St", and neither
            // gives an empty string.
            AddressSuggestion(
                formatted = result.formatted.orEmpty(),
                road = listOfNotNull(c.road, c.houseNumber).joinToString(" "),
                city = c.cityName(),
                state = c.state ?: c.county.orEmpty(),
                postcode = c.postcode.orEmpty(),
            )
        }

    /**
     * The first non-null of city, town, village and suburb; empty when all four are null.
     */
    private fun OpenCageComponents.cityName(): String = city ?: town ?: village ?: suburb.orEmpty()

    private suspend fun geocode(query: String, countryCode: String, lang: String): List<OpenCageResult> =
        withContext(Dispatchers.IO) {
            // A blank query skips the network and returns no results.
            if (query.isBlank()) return@withContext emptyList()
            try {
                // trimEnd avoids a double slash when GEOCODER_URL ends with one. A malformed base
                // makes toHttpUrl throw, and the catch below turns that into an empty list.
                val url = "${BuildConfig.GEOCODER_URL.trimEnd('/')}/geocode/v1/json".toHttpUrl().newBuilder()
                    .addQueryParameter("q", query)
                    .addQueryParameter("key", BuildConfig.GEOCODER_KEY)
                    .addQueryParameter("countrycode", countryCode.lowercase())
                    .addQueryParameter("language", lang)
                    .addQueryParameter("no_annotations", "1")
                    .build()
                // use closes the response. A non-2xx status gives an empty list, and a body that
                // fails to decode throws into the catch.
                httpClient.newCall(Request.Builder().url(url).get().build()).execute().use { resp ->
                    if (!resp.isSuccessful) return@use emptyList()
                    json.decodeFromString(OpenCageResponse.serializer(), resp.body?.string().orEmpty()).results
                }
            } catch (e: Exception) {
                emptyList()
            }
        }
}
