/*
 * Reads and writes rows of the coupons table through the Supabase client held by the injected
 * wrapper, turning every outcome into a Result instead of throwing. The two list reads are cold
 * flows that each emit one Result per collection, while the lookup and the writes are suspend
 * functions that move themselves onto the IO dispatcher. Creates and updates build a CouponWrite
 * with the code uppercased, the discount type lowercased and blank dates turned into null, so
 * stored codes take the same uppercase form that the code lookup queries for.
 */
package com.mirevex.gallery.data.repository

import com.mirevex.gallery.data.model.Coupon
import com.mirevex.gallery.data.model.CouponWrite
import com.mirevex.gallery.data.model.DiscountType
import com.mirevex.gallery.data.remote.SupabaseClientWrapper
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import javax.inject.Inject
import javax.inject.Singleton

private val TAG = "CouponRepository"

@Singleton
class CouponRepository @Inject constructor(
    private val supabaseClient: SupabaseClientWrapper,
) {
    /**
     * A getter, so each access reads the wrapper's current client rather than one captured at
     * construction.
     */
    private val client: SupabaseClient get() = supabaseClient.client

    /**
     * Nothing runs until the flow is collected, and each collection issues a fresh query and emits
     * exactly one Result.
     */
    fun getAllCoupons(): Flow<Result<List<Coupon>>> = flow {
        try {
            val coupons = client.from("coupons").select {
                // Sorting on created_at descending puts the newest coupons first.
                order("created_at", Order.DESCENDING)
            }.decodeList<Coupon>()
            emit(Result.success(coupons))
        } catch (e: Exception) {
            // The failure is logged here, and also emitted so the collector can decide how to
            // report it.
            android.util.Log.e("CouponRepository", "Failed to load coupons: ${e.message}", e)
            emit(Result.failure(e))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Unlike getAllCoupons, this adds no ordering and does not log a failure before emitting it.
     */
    fun getActiveCoupons(): Flow<Result<List<Coupon>>> = flow {
        try {
            val coupons = client.from("coupons").select {
                filter { eq("is_active", true) }
            }.decodeList<Coupon>()
            emit(Result.success(coupons))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Look up an active coupon by its code and return it, or null if none matches.
     */
    suspend fun getCouponByCode(code: String): Result<Coupon?> = withContext(Dispatchers.IO) {
        try {
            // Normalising the input means that " save10 " is queried as "SAVE10", which matches
            // codes stored uppercase by the write methods.
            val normalized = code.trim().uppercase()
            // Blank input returns a successful null without touching the network, so callers treat
            // it the same as "no such coupon".
            if (normalized.isEmpty()) return@withContext Result.success(null)

            val coupons = client.from("coupons").select {
                filter {
                    eq("code", normalized)
                    eq("is_active", true)
                }
            }.decodeList<Coupon>()

            // If several active rows share the code, only the first row returned is used.
            Result.success(coupons.firstOrNull())
        } catch (e: Exception) {
            android.util.Log.e("CouponRepository", "Failed to get coupon: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Create a new coupon.
     */
    suspend fun createCoupon(
        code: String,
        description: String,
        discountType: DiscountType,
        discountValue: Double,
        minimumPurchase: Double = 0.0,
        maximumUses: Int = 0,
        validFrom: String = "",
        validUntil: String = "",
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Codes are uppercased but not trimmed here, unlike in getCouponByCode.
            val write = CouponWrite(
                code = code.uppercase(),
                description = description,
                discountType = discountType.name.lowercase(),
                discountValue = discountValue,
                minPurchase = minimumPurchase,
                maxUses = maximumUses,
                isActive = true,
                validFrom = validFrom.ifBlank { null },
                validUntil = validUntil.ifBlank { null },
            )
            // The id is absent from CouponWrite, so the row's id is whatever the table assigns.
            client.from("coupons").insert(write)
            // Success here only means that the insert call returned without throwing.
            Result.success(Unit)
        } catch (e: Exception) {
            android.util.Log.e("CouponRepository", "createCoupon failed: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Update an existing coupon.
     */
    suspend fun updateCoupon(coupon: Coupon): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Every writable column is rewritten from the passed coupon, so any field left stale
            // in it overwrites the stored value.
            val write = CouponWrite(
                code = coupon.code.uppercase(),
                description = coupon.description,
                discountType = coupon.discountType.name.lowercase(),
                discountValue = coupon.discountValue,
                minPurchase = coupon.minPurchase,
                maxUses = coupon.maxUses,
                isActive = coupon.isActive,
                validFrom = coupon.validFrom.ifBlank { null },
                validUntil = coupon.validUntil.ifBlank { null },
            )
            client.from("coupons").update(write) {
                // Matching on id alone means the update touches at most the row with that id.
                filter { eq("id", coupon.id) }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            android.util.Log.e("CouponRepository", "updateCoupon failed: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Toggle coupon active status.
     */
    suspend fun toggleCouponActive(couponId: String, isActive: Boolean): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                // The body holds only is_active, so every other column of the row keeps its stored
                // value.
                client.from("coupons").update(buildJsonObject {
                    put("is_active", isActive)
                }) {
                    filter { eq("id", couponId) }
                }
                Result.success(Unit)
            } catch (e: Exception) {
                android.util.Log.e("CouponRepository", "toggleCouponActive failed: ${e.message}", e)
                Result.failure(e)
            }
        }

    /**
     * Delete a coupon.
     */
    suspend fun deleteCoupon(couponId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // The code does not check how many rows matched, so an unknown id still yields
            // Result.success.
            client.from("coupons").delete {
                filter { eq("id", couponId) }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            android.util.Log.e("CouponRepository", "deleteCoupon failed: ${e.message}", e)
            Result.failure(e)
        }
    }
}
