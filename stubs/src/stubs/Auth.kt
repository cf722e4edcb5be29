// Stand-in for the Supabase backend: GoTrue's e-mail OTP sign-in under /auth/v1 (otp, verify,
// token refresh, logout), answering in the shapes supabase-kt reads.
package stubs

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

internal class AuthState {
    data class Otp(val code: String, val expiresAt: Long)
    data class Refresh(val userId: String, val sessionId: String)

    val otps = ConcurrentHashMap<String, Otp>()
    val refreshTokens = ConcurrentHashMap<String, Refresh>()
    val random = SecureRandom()

    fun newCode() = (random.nextInt(900000) + 100000).toString()
    fun newRefreshToken() = ByteArray(18).also(random::nextBytes)
        .joinToString("") { "%02x".format(it) }
}

private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

internal fun isEmail(s: String) = EMAIL.matches(s)

/** GoTrue checks the apikey, not the (possibly stale) bearer of a request. */
private suspend fun ApplicationCall.apikeyOk(): Boolean {
    if (Tokens.check(request.headers["apikey"] ?: bearer()) is TokenCheck.Valid) return true
    respondJson(obj("message" to "Invalid API key"), HttpStatusCode.Unauthorized)
    return false
}

private suspend fun ApplicationCall.authError(status: HttpStatusCode, code: String, msg: String) =
    respondJson(obj("code" to status.value, "error_code" to code, "msg" to msg), status)

internal fun Route.authRoutes(server: StandInServer) {
    val db = server.db
    val state = server.auth

    fun session(user: JsonObject, sessionId: String = uuid()): JsonObject {
        val now = Tokens.now()
        val ttl = server.sessionTtlSeconds
        val userId = user.str("id")!!
        val access = Tokens.sign(
            obj(
                "sub" to userId, "email" to user.str("email"), "role" to "authenticated", "aud" to "authenticated",
                "session_id" to sessionId, "iat" to now, "exp" to now + ttl,
            )
        )
        val refresh = state.newRefreshToken()
        state.refreshTokens[refresh] = AuthState.Refresh(userId, sessionId)
        return obj(
            "access_token" to access, "token_type" to "bearer", "expires_in" to ttl, "expires_at" to now + ttl,
            "refresh_token" to refresh,
            "user" to obj(
                "id" to userId, "aud" to "authenticated", "role" to "authenticated", "email" to user.str("email"),
                "email_confirmed_at" to user.str("email_confirmed_at"), "created_at" to user.str("created_at"),
                "app_metadata" to obj("provider" to "email", "providers" to listOf("email")),
                "user_metadata" to obj(),
            ),
        )
    }

    fun userByEmail(email: String) = db.rows("auth_users").firstOrNull { it.str("email") == email }

    post("/auth/v1/otp") {
        if (!call.apikeyOk()) return@post
        val body = call.receiveJson() as? JsonObject ?: return@post call.authError(HttpStatusCode.BadRequest, "bad_json", "Could not parse request body as JSON")
        val email = body.str("email")?.trim()?.lowercase().orEmpty()
        if (!isEmail(email)) return@post call.authError(HttpStatusCode.BadRequest, "validation_failed", "Unable to validate email address: invalid format")
        if (userByEmail(email) == null) {
            if (body.str("create_user") == "false") return@post call.authError(HttpStatusCode.UnprocessableEntity, "otp_disabled", "Signups not allowed for otp")
            db.insert("auth_users", obj("email" to email))
        }
        val code = state.newCode()
        state.otps[email] = AuthState.Otp(code, Tokens.now() + server.otpTtlSeconds)
        server.mail(email, "Your sign-in code", "Your code is $code\nIt expires in ${server.otpTtlSeconds / 60} minutes.")
        call.respondJson(obj())
    }

    post("/auth/v1/verify") {
        if (!call.apikeyOk()) return@post
        val body = call.receiveJson() as? JsonObject ?: return@post call.authError(HttpStatusCode.BadRequest, "bad_json", "Could not parse request body as JSON")
        val email = body.str("email")?.trim()?.lowercase().orEmpty()
        // The body's type field is never read here, while GoTrue's verify endpoint uses it to tell
        // which kind of token it is checking.
        val otp = state.otps[email]
        if (otp == null || otp.code != body.str("token")?.trim()) {
            return@post call.authError(HttpStatusCode.Forbidden, "otp_invalid", "Invalid token")
        }
        if (otp.expiresAt <= Tokens.now()) {
            state.otps.remove(email)
            return@post call.authError(HttpStatusCode.Forbidden, "otp_expired", "Token has expired")
        }
        state.otps.remove(email)
        val user = db.update("auth_users", { it.str("email") == email }, obj("email_confirmed_at" to nowIso(), "last_sign_in_at" to nowIso())).first()
        call.respondJson(session(user))
    }

    post("/auth/v1/token") {
        if (!call.apikeyOk()) return@post
        // Only the refresh_token grant is served; GoTrue's token endpoint also takes other grants
        // such as password, which this stub answers with unsupported_grant_type.
        if (call.request.queryParameters["grant_type"] != "refresh_token") {
            return@post call.authError(HttpStatusCode.BadRequest, "unsupported_grant_type", "unsupported_grant_type")
        }
        val token = (call.receiveJson() as? JsonObject)?.str("refresh_token")
        // A refresh token works once and is removed on use, with no reuse interval, unlike GoTrue,
        // which lets a rotated token be used again within a short window.
        val refresh = token?.let { state.refreshTokens.remove(it) }
        val user = refresh?.let { r -> db.rows("auth_users").firstOrNull { it.str("id") == r.userId } }
            ?: return@post call.authError(HttpStatusCode.BadRequest, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
        call.respondJson(session(user, refresh.sessionId))
    }

    post("/auth/v1/logout") {
        val p = when (val check = Tokens.check(call.bearer())) {
            is TokenCheck.Valid -> check.principal
            else -> return@post call.authError(HttpStatusCode.Unauthorized, "bad_jwt", "invalid JWT")
        }
        // scope=local ends this session; global (the default) every session of the user.
        val sessionId = (p.claims["session_id"] as? JsonPrimitive)?.content
        // Any scope other than local, GoTrue's others included, ends every session of the user
        // here, whereas GoTrue's others keeps the current session.
        val local = call.request.queryParameters["scope"] == "local"
        state.refreshTokens.entries.removeIf { (_, r) -> r.userId == p.sub && (!local || r.sessionId == sessionId) }
        call.respond(HttpStatusCode.NoContent, "")
    }
}
