/*
 * Posts the payload with the anon key and judges success by the HTTP status alone; the response
 * body is ignored.
 */
package com.mirevex.gallery.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sends the "order placed" mails through the send-order-notification function. */
@Singleton
class OrderNotificationRepository @Inject constructor() {
    suspend fun notifyOrderPlaced(payload: OrderNotificationPayload): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val body = EdgeFunctions.json.encodeToString(OrderNotificationPayload.serializer(), payload)
            val (code, _) = EdgeFunctions.post("send-order-notification", body)
            // Any 2xx counts as success; for example, a 404 gives a failure with message http_404.
            if (code in 200..299) Result.success(Unit) else Result.failure(Exception("http_$code"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Same call as notifyOrderPlaced.
     */
    suspend fun notify(payload: OrderNotificationPayload): Result<Unit> = notifyOrderPlaced(payload)
}
