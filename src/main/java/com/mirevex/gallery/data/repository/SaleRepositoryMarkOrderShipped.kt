/*
 * Sends tracking details for an order or sale to the mark-order-shipped function and returns the
 * count the server reports as updated. The request is built and authorized as in the paid call. A
 * reply that does not decode as MarkShippedResponse, or has ok false, becomes a failure carrying
 * the reason or the HTTP code.
 */
package com.mirevex.gallery.data.repository

import kotlinx.coroutines.flow.first
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

suspend fun SaleRepository.markOrderShippedRequest(
    orderId: String?,
    saleId: String?,
    trackingNumber: String,
    trackingCarrier: String,
): Result<Int> = try {
    // Blank ids are sent as null, so only a non-blank order_id or sale_id carries a value, and the
    // tracking text is trimmed before sending.
    val payload = MarkShippedRequest(
        order_id = orderId?.takeIf { it.isNotBlank() },
        sale_id = saleId?.takeIf { it.isNotBlank() },
        tracking_number = trackingNumber.trim(),
        tracking_carrier = trackingCarrier.trim(),
    ).let { json.encodeToString(MarkShippedRequest.serializer(), it) }
        .toRequestBody(jsonMedia)
    // Falls back to the anon key when no admin session token is available.
    val bearer = runCatching { sessionManager.adminToken.first() }.getOrNull()
        ?.takeIf { it.isNotBlank() } ?: "YOUR_SUPABASE_ANON_KEY"
    val request = Request.Builder()
        .url("$functionsBase/mark-order-shipped")
        .post(payload)
        .addHeader("Authorization", "Bearer $bearer")
        .addHeader("apikey", "YOUR_SUPABASE_ANON_KEY")
        .addHeader("Content-Type", "application/json")
        .build()
    httpClient.newCall(request).execute().use { response: Response ->
        val raw = response.body?.string().orEmpty()
        val resp = runCatching { json.decodeFromString(MarkShippedResponse.serializer(), raw) }.getOrNull()
        if (resp == null || !resp.ok) return Result.failure(Exception(resp?.reason ?: "http_${response.code}"))
        // A successful reply with no updated_count is reported as 0.
        Result.success(resp.updated_count ?: 0)
    }
} catch (e: Exception) {
    Result.failure(e)
}
