/*
 * Reads and writes cart_items rows keyed by device_id through the Supabase Postgrest client. Every
 * call runs on the IO dispatcher. Any exception, including cancellation, comes back as
 * Result.failure instead of being thrown.
 */
package com.mirevex.gallery.data.repository

import com.mirevex.gallery.data.model.CartItem
import com.mirevex.gallery.data.remote.SupabaseClientWrapper
import io.github.jan.supabase.postgrest.from
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The remote copy of a device's cart, in table cart_items. CartDataStore mirrors its local cart
 * through it.
 */
@Singleton
class CartRepository @Inject constructor(
    private val supabaseClient: SupabaseClientWrapper
) {
    /**
     * A getter, so the wrapper's client is read again on each access.
     */
    private val client get() = supabaseClient.client

    suspend fun getItems(deviceId: String): Result<List<CartItem>> = withContext(Dispatchers.IO) {
        try {
            // Returns all rows for the device; an empty cart gives an empty list, not a failure.
            val items = client.from("cart_items")
                .select { filter { eq("device_id", deviceId) } }
                .decodeList<CartItem>()
            Result.success(items)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun addItem(deviceId: String, artworkId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // id and added_at keep their defaults, so they are left out and the server fills them.
            client.from("cart_items").insert(CartItem(deviceId = deviceId, artworkId = artworkId))
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun removeItem(deviceId: String, artworkId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Both filters apply together, so only this artwork's rows for this device are
            // deleted. If the artwork was added twice, every such row goes.
            client.from("cart_items").delete {
                filter {
                    eq("device_id", deviceId)
                    eq("artwork_id", artworkId)
                }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun clear(deviceId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Deletes every row of the device; a device with no rows still succeeds.
            client.from("cart_items").delete { filter { eq("device_id", deviceId) } }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
