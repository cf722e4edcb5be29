/*
 * Authenticates gallery users through backend HTTP functions, stores the resulting session in
 * SessionManager, and copies its token into the Supabase client so that later Postgrest and
 * realtime calls carry it. login and changePassword post JSON with OkHttp and turn any thrown
 * error into Result.failure. At startup, restoreAdminSessionIfPresent puts a stored token back
 * into the client, or logs out if Jwt.isExpired reports it expired under a 300-second margin. A
 * hook set in init logs out when a Postgrest call is rejected and the stored token has expired.
 * The artist profile is read from and written to the artist_profile table through the same client.
 */
package com.mirevex.gallery.data.repository

import com.mirevex.gallery.BuildConfig
import com.mirevex.gallery.data.local.SessionManager
import com.mirevex.gallery.data.model.AdminUser
import com.mirevex.gallery.data.model.ArtistProfile
import com.mirevex.gallery.data.model.UserRole
import com.mirevex.gallery.data.remote.SupabaseClientWrapper
import com.mirevex.gallery.util.Jwt
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AuthRepository @Inject constructor(
    private val supabaseClient: SupabaseClientWrapper,
    private val sessionManager: SessionManager
) {
    private companion object {
        /**
         * This margin is used only when restoring a session; the unauthorized hook calls
         * Jwt.isExpired without it.
         */
        const val EXPIRY_MARGIN_SECONDS = 300L
    }

    /**
     * A separate client serves the function calls; a connect or read timeout throws and ends up as
     * Result.failure.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()
    /**
     * ignoreUnknownKeys lets responses carry extra fields without breaking decoding;
     * encodeDefaults writes request fields even when they hold default values.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val jsonMedia = "application/json".toMediaType()

    init {
        // An unauthorized Postgrest response with an expired admin token ends the session.
        supabaseClient.onPostgrestUnauthorized = {
            val token = sessionManager.adminToken.first()
            if (token != null && Jwt.isExpired(token)) {
                // The local session is cleared first, so a signOut that throws, with its error
                // swallowed, still leaves the user logged out.
                sessionManager.logout()
                try {
                    // client is a getter over the constructor parameter, so it can be used here
                    // even though it is declared further down.
                    client.auth.signOut()
                } catch (_: Throwable) {
                }
            }
        }
    }

    val isLoggedIn: Flow<Boolean> = sessionManager.isLoggedIn
    val isAdmin: Flow<Boolean> = sessionManager.isAdmin()
    val userRole: Flow<String?> = sessionManager.userRole

    /**
     * This has no backing field: each access reads supabaseClient.client again.
     */
    private val client: SupabaseClient get() = supabaseClient.client

    suspend fun login(username: String, password: String): Result<AdminUser> = withContext(Dispatchers.IO) {
        try {
            val body = json.encodeToString(AdminLoginRequest.serializer(), AdminLoginRequest(username, password))
                .toRequestBody(jsonMedia)
            // A base URL ending in '/' would otherwise produce '//functions' in the path.
            val base = BuildConfig.SUPABASE_URL.trimEnd('/')
            val url = "$base/functions/v1/admin-login"
            val request = Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Authorization", "Bearer ${BuildConfig.SUPABASE_ANON_KEY}")
                .addHeader("apikey", BuildConfig.SUPABASE_ANON_KEY)
                .addHeader("Content-Type", "application/json")
                .build()

            httpClient.newCall(request).execute().use { resp ->
                val text = resp.body?.string()
                // An empty or unparseable body becomes null and is reported as invalid
                // credentials. The HTTP status is never checked; only ok and user_id decide.
                val data = runCatching { json.decodeFromString(AdminLoginResponse.serializer(), text ?: "") }.getOrNull()

                if (data == null || !data.ok || data.user_id == null) {
                    throw Exception("Invalid credentials")
                }

                // A missing role is stored as "artist". The mapping below makes only a
                // case-insensitive "admin" ADMIN, and any other string becomes ARTIST.
                val role = data.role ?: "artist"

                // The token goes into the client first: the admin role stored next starts the
                // realtime sales listener, whose channel joins with the client's token.
                if (data.token != null) {
                    try {
                        // A failed import is ignored, so login still succeeds and the token is
                        // stored anyway.
                        client.auth.importAuthToken(data.token)
                    } catch (_: Throwable) {
                    }
                }

                sessionManager.login(data.user_id, username, role, data.token)

                Result.success(
                    AdminUser(
                        id = data.user_id,
                        username = username,
                        role = if (role.equals("admin", ignoreCase = true)) UserRole.ADMIN else UserRole.ARTIST
                    )
                )
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun logout() {
        // Same order as the init hook: local state is cleared before the remote signOut, whose
        // failure is ignored.
        sessionManager.logout()
        try {
            client.auth.signOut()
        } catch (e: Throwable) {}
    }

    suspend fun restoreAdminSessionIfPresent() = withContext(Dispatchers.IO) {
        // With no stored token, nothing happens and the session state is left unchanged.
        val token = sessionManager.adminToken.first() ?: return@withContext
        if (Jwt.isExpired(token, EXPIRY_MARGIN_SECONDS)) {
            sessionManager.logout()
            return@withContext
        }
        try {
            // If the import fails, the local session stays logged in while the client holds no
            // token.
            client.auth.importAuthToken(token)
        } catch (_: Throwable) {
        }
    }

    suspend fun checkSession(): Boolean {
        return sessionManager.checkAndRefreshSession()
    }

    fun getArtistProfile(): Flow<Result<ArtistProfile>> = flow {
        try {
            val response = client.from("artist_profile")
                .select(columns = Columns.ALL)
                .decodeList<ArtistProfile>()
            // Only the first row is used; an empty table gives a failure rather than an empty
            // success.
            if (response.isNotEmpty()) {
                emit(Result.success(response.first()))
            } else {
                emit(Result.failure(Exception("Artist profile not found")))
            }
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }.flowOn(Dispatchers.IO)

    suspend fun updateArtistProfile(profile: ArtistProfile): Result<ArtistProfile> = withContext(Dispatchers.IO) {
        try {
            // The update matches rows by id. On success, the passed-in profile is returned, not a
            // row read back from the server.
            client.from("artist_profile")
                .update(profile) { filter { eq("id", profile.id) } }
            Result.success(profile)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun changePassword(username: String, currentPassword: String, newPassword: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                val body = json.encodeToString(
                    ChangePasswordRequest.serializer(),
                    ChangePasswordRequest(username, currentPassword, newPassword)
                ).toRequestBody(jsonMedia)
                val base = BuildConfig.SUPABASE_URL.trimEnd('/')
                val url = "$base/functions/v1/admin-change-password"
                val request = Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Authorization", "Bearer ${BuildConfig.SUPABASE_ANON_KEY}")
                    .addHeader("apikey", BuildConfig.SUPABASE_ANON_KEY)
                    .addHeader("Content-Type", "application/json")
                    .build()
                httpClient.newCall(request).execute().use { resp ->
                    val text = resp.body?.string()
                    val data = runCatching { json.decodeFromString(ChangePasswordResponse.serializer(), text ?: "") }.getOrNull()
                    // The failure message is the server's error field, or "change_password_failed"
                    // when the body lacks one or cannot be decoded.
                    if (data == null || !data.ok) {
                        throw Exception(data?.error ?: "change_password_failed")
                    }
                    Result.success(Unit)
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
}
