/*
 * Builds tokens with a dummy signature whose payload holds only exp, and checks that Jwt.isExpired
 * is true for a past expiry, for a string that is not a token, and for an expiry 60 s away under a
 * 120 s margin, and false for one ten minutes ahead.
 */
package com.mirevex.gallery.util

import java.util.Base64
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class JwtTest {
    private fun token(exp: Long): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        return listOf("""{"alg":"HS256"}""", """{"exp":$exp}""").joinToString(".") { enc.encodeToString(it.toByteArray()) } + ".sig"
    }

    private val now get() = System.currentTimeMillis() / 1000

    @Test
    fun expiredValidMalformedAndMargin() {
        assertTrue(Jwt.isExpired(token(now - 10)))
        assertFalse(Jwt.isExpired(token(now + 600)))
        assertTrue(Jwt.isExpired("not-a-jwt"))
        assertTrue(Jwt.isExpired(token(now + 60), marginSeconds = 120))
    }
}
