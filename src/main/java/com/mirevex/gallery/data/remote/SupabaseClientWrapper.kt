/*
 * Builds a single Supabase client on first use, with database, file storage, auth and realtime
 * plugins and lenient JSON decoding, and names the tables and storage buckets it is used against.
 * A response validator checks every HTTP reply. A 401 on a REST data path runs the callback field,
 * which is read at that moment, so it can be assigned before or after the client exists.
 */
package com.mirevex.gallery.data.remote

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.annotations.SupabaseInternal
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.serializer.KotlinXSerializer
import io.github.jan.supabase.storage.Storage
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.statement.request
import io.ktor.http.HttpStatusCode
import kotlinx.serialization.json.Json

class SupabaseClientWrapper(
    private val supabaseUrl: String,
    private val supabaseKey: String,
) {
    /** PostgREST 回應 401 時呼叫。 */
    @Volatile
    var onPostgrestUnauthorized: (suspend () -> Unit)? = null

    /**
     * Built once from the constructor URL and key on first read; later reads return the same
     * instance.
     */
    @OptIn(SupabaseInternal::class)
    val client: SupabaseClient by lazy {
        createSupabaseClient(supabaseUrl = supabaseUrl, supabaseKey = supabaseKey) {
            // Extra columns in a row are skipped, and a null or unknown value for a non-null field
            // with a default gets that default.
            defaultSerializer =
                KotlinXSerializer(
                    Json {
                        ignoreUnknownKeys = true
                        coerceInputValues = true
                    },
                )
            install(Postgrest)
            install(Storage)
            install(Auth)
            install(Realtime)
            httpConfig {
                HttpResponseValidator {
                    validateResponse { response ->
                        val url = response.request.url.encodedPath
                        // A 401 from auth or storage paths leaves the callback alone.
                        if (
                            response.status == HttpStatusCode.Unauthorized &&
                            url.contains("/rest/v1/")
                        ) {
                            onPostgrestUnauthorized?.invoke()
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val TABLE_ARTWORKS = "artworks"
        const val TABLE_CUSTOMERS = "customers"
        const val TABLE_SALES = "sales"
        const val TABLE_ADMIN_USERS = "admin_users"

        const val TABLE_ARTIST_PROFILE = "artist_profile"

        const val BUCKET_ARTWORKS = "artwork-images"
        const val BUCKET_PROFILE = "profile-images"

        const val TABLE_USER_FAVORITES = "user_favorites"
        const val TABLE_CART_ITEMS = "cart_items"
        const val TABLE_COUPONS = "coupons"
        const val TABLE_NOTIFICATIONS = "notifications"
    }
}
