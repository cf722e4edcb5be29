package com.mirevex.gallery.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Places orders through the create-order function, which checks the artworks and coupon and
 * writes the sales rows.
 */
@Singleton
class OrderRepository @Inject constructor() {
    /**
     * On refusal the failure's message is the server's error code (e.g. artwork_already_sold), or
     * http_<status> when the reply can't be read.
     */
    suspend fun createOrder(input: OrderInput): Result<CreateOrderResponse> = withContext(Dispatchers.IO) {
        try {
            val json = EdgeFunctions.json
            val (code, text) = EdgeFunctions.post("create-order", json.encodeToString(OrderInput.serializer(), input))
            val resp = runCatching { json.decodeFromString(CreateOrderResponse.serializer(), text) }.getOrNull()
            if (resp == null || !resp.ok) {
                Result.failure(Exception(resp?.error ?: "http_$code"))
            } else {
                Result.success(resp)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
