package com.mirevex.gallery.data.repository

import com.mirevex.gallery.BuildConfig
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Calls `POST {SUPABASE_URL}/functions/v1/<name>` the way AuthRepository does: the anon key as
 * apikey, and as bearer unless a token is given. Blocking; call it off the main thread.
 */
internal object EdgeFunctions {
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()
    private val jsonMedia = "application/json".toMediaType()

    /** Returns the HTTP status code and the response body text. */
    fun post(name: String, body: String, bearer: String? = null): Pair<Int, String> {
        val request = Request.Builder()
            .url("${BuildConfig.SUPABASE_URL.trimEnd('/')}/functions/v1/$name")
            .post(body.toRequestBody(jsonMedia))
            .addHeader("Authorization", "Bearer ${bearer ?: BuildConfig.SUPABASE_ANON_KEY}")
            .addHeader("apikey", BuildConfig.SUPABASE_ANON_KEY)
            .addHeader("Content-Type", "application/json")
            .build()
        return httpClient.newCall(request).execute().use { it.code to it.body?.string().orEmpty() }
    }
}
