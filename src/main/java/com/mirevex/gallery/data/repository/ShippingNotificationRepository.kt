package com.mirevex.gallery.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable

/** Sends the "your order has shipped" mail through the send-shipping-notification function. */
@Singleton
class ShippingNotificationRepository @Inject constructor() {
    sealed class Outcome {
        data object Sent : Outcome()

        /** The server had nothing to send (e.g. already mailed). */
        data object Skipped : Outcome()

        data class Failed(val message: String) : Outcome()
    }

    @Serializable
    private data class Response(val ok: Boolean = false, val skipped: Boolean = false, val error: String? = null)

    /** The admin token is the bearer; without one the anon key is sent and the server decides. */
    suspend fun notify(payload: ShippingNotificationPayload, adminToken: String?): Outcome = withContext(Dispatchers.IO) {
        try {
            val json = EdgeFunctions.json
            val body = json.encodeToString(ShippingNotificationPayload.serializer(), payload)
            val (code, text) = EdgeFunctions.post("send-shipping-notification", body, adminToken?.takeIf { it.isNotBlank() })
            val resp = runCatching { json.decodeFromString(Response.serializer(), text) }.getOrNull()
            when {
                code in 200..299 && resp?.skipped == true -> Outcome.Skipped
                code in 200..299 && resp?.ok == true -> Outcome.Sent
                else -> Outcome.Failed(resp?.error ?: "http_$code")
            }
        } catch (e: Exception) {
            Outcome.Failed(e.message ?: e.javaClass.simpleName)
        }
    }
}
