package com.mirevex.gallery.util

import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.doubleOrNull

/**
 * Reads the `exp` claim (seconds since the epoch) of a JWT. The signature is not checked.
 */
object Jwt {
    /**
     * True when the token expires within [marginSeconds] from now. A token that can't be read, or
     * carries no `exp`, counts as expired.
     */
    fun isExpired(token: String, marginSeconds: Long = 0): Boolean {
        val exp = runCatching {
            val payload = token.split('.')[1]
            val text = String(Base64.getUrlDecoder().decode(payload.trimEnd('=')), Charsets.UTF_8)
            Json.parseToJsonElement(text).jsonObject["exp"]?.jsonPrimitive?.doubleOrNull?.toLong()
        }.getOrNull() ?: return true
        return System.currentTimeMillis() / 1000 + marginSeconds >= exp
    }
}
