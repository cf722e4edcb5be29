/*
 * Posts an order id to the mark-order-paid function and turns the reply into a Result. The JSON
 * body uses the repository's json and jsonMedia, and the bearer is the admin token when one is
 * stored. Success requires the body to decode as MarkPaidResponse with ok true.
 */
package com.mirevex.gallery.data.repository

import kotlinx.coroutines.flow.first
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

suspend fun SaleRepository.markOrderPaidRequest(orderId: String): Result<Unit> = try {
    val payload = MarkPaidRequest(order_id = orderId)
        .let { json.encodeToString(MarkPaidRequest.serializer(), it) }
        .toRequestBody(jsonMedia)
    // Falls back to the anon key when no admin session token is available.
    val bearer = runCatching { sessionManager.adminToken.first() }.getOrNull()
        ?.takeIf { it.isNotBlank() } ?: "YOUR_SUPABASE_ANON_KEY"
    val request = Request.Builder()
        .url("$functionsBase/mark-order-paid")
        .post(payload)
        .addHeader("Authorization", "Bearer $bearer")
        .addHeader("apikey", "YOUR_SUPABASE_ANON_KEY")
        .addHeader("Content-Type", "application/json")
        .build()
    httpClient.newCall(request).execute().use { response: Response ->
        val raw = response.body?.string().orEmpty()
        // An empty or malformed body gives null here instead of throwing, so it is reported as a
        // failure.
        val resp = runCatching { json.decodeFromString(MarkPaidResponse.serializer(), raw) }.getOrNull()
        // The error message is the server's reason when present, else http_ plus the status, such
        // as http_502 for an unparseable 502 reply.
        if (resp == null || !resp.ok) return Result.failure(Exception(resp?.reason ?: "http_${response.code}"))
        Result.success(Unit)
    }
} catch (e: Exception) {
    // Request and serialization exceptions come back as a failed Result instead of being thrown.
    Result.failure(e)
}
