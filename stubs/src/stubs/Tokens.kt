// Stand-in for the Supabase backend: HS256 JWTs and salted password hashes of the stand-in server.
package stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/** Who a request acts as: `anon`, `admin` (admin-login token) or `user` (OTP session). */
data class Principal(val kind: String, val sub: String?, val email: String?, val claims: JsonObject) {
    val isAdmin get() = kind == "admin"
}

sealed class TokenCheck {
    data class Valid(val principal: Principal) : TokenCheck()
    data object Expired : TokenCheck()
    data object Invalid : TokenCheck()
}

object Tokens {
    /**
     * One fixed secret signs and checks every token, whereas each Supabase project has its own JWT
     * secret. Tokens from a real project therefore fail the signature check here and come back
     * Invalid.
     */
    const val JWT_SECRET = "stand-in-jwt-secret-for-local-tests-only-0123456789"

    private val b64 = Base64.getUrlEncoder().withoutPadding()
    private val b64d = Base64.getUrlDecoder()
    private const val HEADER = """{"alg":"HS256","typ":"JWT"}"""

    /** The anon key: a JWT with role anon that expires on 2100-01-01, the same on every start. */
    val ANON_KEY: String = sign(buildJsonObject {
        // The issuer differs from the one in a Supabase anon key, and this key has no project ref
        // claim.
        put("iss", JsonPrimitive("supabase-stand-in"))
        put("role", JsonPrimitive("anon"))
        put("iat", JsonPrimitive(1767225600L))
        put("exp", JsonPrimitive(4102444800L))
    })

    fun sign(claims: JsonObject): String {
        val head = b64.encodeToString(HEADER.toByteArray()) + "." + b64.encodeToString(claims.toString().toByteArray())
        return head + "." + b64.encodeToString(hmac(head))
    }

    fun now(): Long = System.currentTimeMillis() / 1000

    fun check(token: String?): TokenCheck {
        val parts = token?.trim()?.split(".") ?: return TokenCheck.Invalid
        if (parts.size != 3) return TokenCheck.Invalid
        val expected = b64.encodeToString(hmac(parts[0] + "." + parts[1]))
        if (!MessageDigest.isEqual(expected.toByteArray(), parts[2].toByteArray())) return TokenCheck.Invalid
        val claims = runCatching { Json.parseToJsonElement(String(b64d.decode(parts[1]))).jsonObject }
            .getOrNull() ?: return TokenCheck.Invalid
        val exp = claims["exp"]?.jsonPrimitive?.longOrNull ?: return TokenCheck.Invalid
        if (exp <= now()) return TokenCheck.Expired
        val kind = when {
            claims["app_role"]?.jsonPrimitive?.contentOrNull == "admin" -> "admin"
            claims["role"]?.jsonPrimitive?.contentOrNull == "authenticated" -> "user"
            else -> "anon"
        }
        return TokenCheck.Valid(
            Principal(
                kind,
                claims["sub"]?.jsonPrimitive?.contentOrNull,
                claims["email"]?.jsonPrimitive?.contentOrNull,
                claims,
            )
        )
    }

    private fun hmac(data: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(JWT_SECRET.toByteArray(), "HmacSHA256")) }
            .doFinal(data.toByteArray())

    private const val ITERATIONS = 60000

    /** `pbkdf2_sha256$iterations$salt$hash`, salt and hash in standard base64. */
    fun hashPassword(password: String): String {
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val hash = pbkdf2(password, salt, ITERATIONS)
        val enc = Base64.getEncoder()
        return "pbkdf2_sha256\$$ITERATIONS\$${enc.encodeToString(salt)}\$${enc.encodeToString(hash)}"
    }

    fun verifyPassword(password: String, stored: String): Boolean {
        val parts = stored.split("$")
        if (parts.size != 4 || parts[0] != "pbkdf2_sha256") return false
        val dec = Base64.getDecoder()
        val expected = dec.decode(parts[3])
        return MessageDigest.isEqual(expected, pbkdf2(password, dec.decode(parts[2]), parts[1].toInt()))
    }

    private fun pbkdf2(password: String, salt: ByteArray, iterations: Int): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, iterations, 256)).encoded
}
