/*
 * subscribe trims the email and posts it with the language and the device id. It then turns the
 * status code and the optional ok, error and already_confirmed fields into a single Outcome. Any
 * exception becomes Failed, so nothing is thrown to the caller.
 */
package com.mirevex.gallery.data.repository

import com.mirevex.gallery.data.local.DeviceIdProvider
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Newsletter sign-up through the newsletter-subscribe function (double opt-in by mail). */
@Singleton
class NewsletterSubscribeRepository @Inject constructor(
    private val deviceIdProvider: DeviceIdProvider,
) {
    sealed class Outcome {
        /** A confirmation mail was sent. */
        data object Pending : Outcome()
        data object AlreadyConfirmed : Outcome()
        data object InvalidEmail : Outcome()
        data object RateLimited : Outcome()
        data class Failed(val reason: String) : Outcome()
    }

    suspend fun subscribe(email: String, language: String): Outcome = withContext(Dispatchers.IO) {
        try {
            val json = EdgeFunctions.json
            // Whitespace around the address is removed before sending.
            val request = SubscribeRequest(email.trim(), language, deviceIdProvider.get())
            val (code, text) = EdgeFunctions.post("newsletter-subscribe", json.encodeToString(SubscribeRequest.serializer(), request))
            val resp = runCatching { json.decodeFromString(SubscribeResponse.serializer(), text) }.getOrNull()
            when {
                // Order matters. A 429 means rate limited even when the body can't be read, and
                // errors are checked before ok. For example, ok true with already_confirmed true
                // gives AlreadyConfirmed, and ok true alone gives Pending.
                code == 429 || resp?.error == "rate_limited" -> Outcome.RateLimited
                resp?.error == "invalid_email" -> Outcome.InvalidEmail
                resp?.ok == true && resp.already_confirmed -> Outcome.AlreadyConfirmed
                resp?.ok == true -> Outcome.Pending
                else -> Outcome.Failed(resp?.error ?: "http_$code")
            }
        } catch (e: Exception) {
            // Falls back to the exception's class name when it has no message.
            Outcome.Failed(e.message ?: e.javaClass.simpleName)
        }
    }
}
