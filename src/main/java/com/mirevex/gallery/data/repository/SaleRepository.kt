/*
 * Reads and writes rows of the Supabase "sales" table and triggers order status changes through
 * the "order-update" edge function. Read methods wrap a Postgrest select in a cold Flow that emits
 * exactly one Result and runs on the IO dispatcher. Write methods are suspend functions that
 * switch to IO, catch every Exception and return it as a failed Result instead of throwing.
 * Marking paid or shipped goes through raw OkHttp POSTs that carry the signed-in user's access
 * token and the project key. Refunds, delivery and payment ids are written straight to table
 * columns, and every call queries the server again.
 */
package com.mirevex.gallery.data.repository

import com.mirevex.gallery.data.local.SessionManager
import com.mirevex.gallery.data.model.Sale
import com.mirevex.gallery.data.model.SaleStatus
import com.mirevex.gallery.data.remote.SupabaseClientWrapper
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * One injected instance is shared, so the HTTP client and Json configuration below are built once
 * and reused by every call.
 */
@Singleton
class SaleRepository @Inject constructor(
    private val supabaseClient: SupabaseClientWrapper,
    internal val sessionManager: SessionManager
) {
    /**
     * These timeouts (10 s to connect, 20 s to read) apply only to the edge-function POSTs; table
     * queries go through the Supabase client instead.
     */
    internal val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /**
     * In the code shown, this Json only encodes JsonObject request bodies built by hand; Sale rows
     * are decoded by the Supabase client.
     */
    internal val json = Json {
        encodeDefaults = true
        ignoreUnknownKeys = true
    }

    internal val jsonMedia = "application/json".toMediaType()

    /**
     * Trimming a trailing slash keeps the path from getting a double slash when the configured URL
     * ends in '/'; markOrderPaid uses this, while callMarkOrderShippedFunction builds the same URL
     * inline.
     */
    internal val functionsBase: String =
        "${com.mirevex.gallery.BuildConfig.SUPABASE_URL.trimEnd('/')}/functions/v1"

    /**
     * Reads the wrapper's client on each access rather than holding its own copy.
     */
    private val client: SupabaseClient
        get() = supabaseClient.client

    /**
     * Posts action "shipped" to order-update, keyed by whichever of orderId or saleId is
     * non-blank, and yields the HTTP status code on success.
     */
    private suspend fun callMarkOrderShippedFunction(
        orderId: String?,
        saleId: String?,
        trackingNumber: String,
        trackingCarrier: String
    ): Result<Int> = withContext(Dispatchers.IO) {
        try {
            val auth = supabaseClient.client.auth
            // Without a session token it fails before any network call is made; trimming keeps
            // stray whitespace out of the Bearer header.
            val token = auth.currentAccessTokenOrNull()?.trim()
                ?: return@withContext Result.failure(IllegalStateException("Missing auth token for mark shipped"))
            val apiKey = com.mirevex.gallery.BuildConfig.SUPABASE_KEY.trim()
            // Blank values are left out rather than sent empty, e.g. orderId null, saleId "s1",
            // trackingNumber "" and carrier "C" give
            // {"saleId":"s1","action":"shipped","trackingCarrier":"C"}.
            val body = buildJsonObject {
                if (!orderId.isNullOrBlank()) put("orderId", JsonPrimitive(orderId))
                if (!saleId.isNullOrBlank()) put("saleId", JsonPrimitive(saleId))
                put("action", JsonPrimitive("shipped"))
                if (trackingNumber.isNotBlank()) put("trackingNumber", JsonPrimitive(trackingNumber))
                if (trackingCarrier.isNotBlank()) put("trackingCarrier", JsonPrimitive(trackingCarrier))
            }
            val payload = json.encodeToString(JsonObject.serializer(), body)

            val request = Request.Builder()
                .url("${com.mirevex.gallery.BuildConfig.SUPABASE_URL.trimEnd('/')}/functions/v1/order-update")
                .post(payload.toRequestBody(jsonMedia))
                .header("Authorization", "Bearer $token")
                .header("apikey", apiKey)
                .header("Accept", "application/json")
                .build()

            // execute() blocks the thread, which is why the whole method runs on Dispatchers.IO;
            // use() closes the response even when the body is read.
            httpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    Result.success(response.code)
                } else {
                    // The reason code in the body is what AdminSalesViewModel maps, as for mark paid.
                    val detail = runCatching { response.body?.string()?.take(280) }.getOrNull()
                    // The server's reply is cut to its first 280 characters; if the body is
                    // missing or cannot be read, the message falls back to the status code.
                    Result.failure(IllegalStateException(detail ?: "Edge function failed: ${response.code}"))
                }
            }
        } catch (error: Exception) {
            // Timeouts, DNS errors and URL building errors all end up here as a failed Result.
            Result.failure(error)
        }
    }

    /**
     * Emits every sale at once, newest created_at first; a query or decode error is emitted as a
     * failure instead of cancelling the flow.
     */
    fun getAllSales(): Flow<Result<List<Sale>>> = flow {
        try {
            val sales = client
                .from("sales")
                .select {
                    order("created_at", io.github.jan.supabase.postgrest.query.Order.DESCENDING)
                }
                .decodeList<Sale>()
            emit(Result.success(sales))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Only rows whose status column is exactly "completed" are returned, newest first.
     */
    fun getCompletedSales(): Flow<Result<List<Sale>>> = flow {
        try {
            val sales = client
                .from("sales")
                .select {
                    filter { eq("status", "completed") }
                    order("created_at", io.github.jan.supabase.postgrest.query.Order.DESCENDING)
                }
                .decodeList<Sale>()
            emit(Result.success(sales))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * When no row matches the id, first() throws NoSuchElementException, which the catch turns
     * into an emitted failure.
     */
    fun getSaleById(id: String): Flow<Result<Sale>> = flow {
        try {
            val sale = client
                .from("sales")
                .select {
                    filter { eq("id", id) }
                }
                .decodeList<Sale>()
                .first()
            emit(Result.success(sale))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * No order is requested, so rows come in whatever order the server returns them.
     */
    fun getSalesByArtwork(artworkId: String): Flow<Result<List<Sale>>> = flow {
        try {
            val sales = client
                .from("sales")
                .select {
                    filter { eq("artwork_id", artworkId) }
                }
                .decodeList<Sale>()
            emit(Result.success(sales))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Inserts one sale and returns the stored row, including any columns the server fills in.
     */
    suspend fun createSale(sale: Sale): Result<Sale> = withContext(Dispatchers.IO) {
        try {
            // Build JSON explicitly to control exactly what fields are sent
            val saleJson = buildJsonObject {
                put("artwork_id", JsonPrimitive(sale.artworkId))
                put("customer_name", JsonPrimitive(sale.customerName))
                put("customer_email", JsonPrimitive(sale.customerEmail))
                put("customer_phone", JsonPrimitive(sale.customerPhone))
                put("amount", JsonPrimitive(sale.amount))
                put("shipping_cost", JsonPrimitive(sale.shippingCost))
                put("total_amount", JsonPrimitive(sale.totalAmount))
                put("currency", JsonPrimitive(sale.currency))
                // A null zone becomes JSON null; otherwise the enum constant name is sent in lower
                // case.
                put("shipping_zone", JsonPrimitive(sale.shippingZone?.name?.lowercase()))
                // Nullable fields are sent as explicit JSON nulls rather than left out, so these
                // keys are always present in the insert.
                put("shipping_address", JsonPrimitive(sale.shippingAddress))
                put("address", JsonPrimitive(sale.address))
                put("floor_apt", JsonPrimitive(sale.floorApt))
                put("city", JsonPrimitive(sale.city))
                put("state", JsonPrimitive(sale.state))
                put("postal_code", JsonPrimitive(sale.postalCode))
                put("country", JsonPrimitive(sale.country))
                put("country_iso", JsonPrimitive(sale.countryIso))
                put("stripe_payment_id", JsonPrimitive(sale.stripePaymentId))
                // The lower-cased enum name has to match the plain strings used elsewhere, e.g. a
                // COMPLETED constant is stored as "completed", which is the value the
                // completed-sale reads filter on.
                put("status", JsonPrimitive(sale.status.name.lowercase()))
                // order_id only if present
                sale.orderId?.let { put("order_id", JsonPrimitive(it)) }
            }

            // Use insert with JsonObject body directly
            val result = client
                .from("sales")
                .insert(listOf(saleJson)) {
                    // select() asks the server to return the inserted row; without it decodeList
                    // would get nothing and first() would throw.
                    select()
                }
                .decodeList<Sale>()
                .first()
            Result.success(result)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Writes the lower-cased enum name; the call does not check how many rows changed, so an
     * unknown id still returns success.
     */
    suspend fun updateSaleStatus(saleId: String, status: SaleStatus): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                val updates = mapOf("status" to status.name.lowercase())
                client
                    .from("sales")
                    .update(updates) {
                        filter { eq("id", saleId) }
                    }
                Result.success(Unit)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    /**
     * Sets status to "refunded" and records the reason and time in one update; Instant.toString()
     * gives an ISO-8601 UTC timestamp ending in 'Z'.
     */
    suspend fun refundSale(saleId: String, reason: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val now = java.time.Instant.now().toString()
            val updates = mapOf(
                "status" to "refunded",
                "refund_reason" to reason,
                "refunded_at" to now
            )
            client
                .from("sales")
                .update(updates) {
                    filter { eq("id", saleId) }
                }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Null tracking values become empty strings, which the shared call then leaves out of the
     * body; the status code it returns is dropped by map.
     */
    suspend fun markShipped(
        saleId: String,
        trackingNumber: String? = null,
        carrier: String? = null
    ): Result<Unit> {
        val normalizedTrackingNumber = trackingNumber.orEmpty()
        val normalizedCarrier = carrier.orEmpty()
        val edgeResult = callMarkOrderShippedFunction(
            orderId = null,
            saleId = saleId,
            trackingNumber = normalizedTrackingNumber,
            trackingCarrier = normalizedCarrier
        )
        return edgeResult.map { Unit }
    }

    /**
     * Same as markShipped but keyed by order id, so the edge function, not this client, decides
     * which sale rows belong to the order.
     */
    suspend fun markOrderShipped(
        orderId: String,
        trackingNumber: String? = null,
        carrier: String? = null
    ): Result<Unit> {
        val normalizedTrackingNumber = trackingNumber.orEmpty()
        val normalizedCarrier = carrier.orEmpty()
        val edgeResult = callMarkOrderShippedFunction(
            orderId = orderId,
            saleId = null,
            trackingNumber = normalizedTrackingNumber,
            trackingCarrier = normalizedCarrier
        )
        return edgeResult.map { Unit }
    }

    /**
     * Uses the same token, headers and error handling as the shipped call, but sends only orderId
     * and action "paid" and returns Unit.
     */
    suspend fun markOrderPaid(orderId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val auth = supabaseClient.client.auth
            val token = auth.currentAccessTokenOrNull()?.trim()
                ?: return@withContext Result.failure(IllegalStateException("Missing auth token for mark paid"))
            val apiKey = com.mirevex.gallery.BuildConfig.SUPABASE_KEY.trim()

            val payload = json.encodeToString(
                JsonObject.serializer(),
                buildJsonObject {
                    put("orderId", JsonPrimitive(orderId))
                    put("action", JsonPrimitive("paid"))
                }
            )
            val request = Request.Builder()
                .url("$functionsBase/order-update")
                .post(payload.toRequestBody(jsonMedia))
                .header("Authorization", "Bearer $token")
                .header("apikey", apiKey)
                .header("Accept", "application/json")
                .build()

            httpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    Result.success(Unit)
                } else {
                    val detail = runCatching { response.body?.string()?.take(280) }.getOrNull()
                    Result.failure(IllegalStateException(detail ?: "Edge function failed: ${response.code}"))
                }
            }
        } catch (error: Exception) {
            Result.failure(error)
        }
    }

    /**
     * Updates every sale of the order, but only the rows whose shipping_status is currently
     * "shipped", so rows already delivered keep their first delivered_at.
     */
    suspend fun markOrderDelivered(orderId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val now = java.time.Instant.now().toString()
            val updates = mapOf(
                "shipping_status" to "delivered",
                "delivered_at" to now
            )
            client
                .from("sales")
                .update(updates) {
                    filter {
                        eq("order_id", orderId)
                        eq("shipping_status", "shipped")
                    }
                }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unlike the Flow readers, this suspends and returns the list directly; the match on
     * customer_email is exact, newest first.
     */
    suspend fun getSalesByEmail(email: String): Result<List<Sale>> = withContext(Dispatchers.IO) {
        try {
            val sales = client
                .from("sales")
                .select {
                    filter { eq("customer_email", email) }
                    order("created_at", io.github.jan.supabase.postgrest.query.Order.DESCENDING)
                }
                .decodeList<Sale>()
            Result.success(sales)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Only flags the request and stores the reason and time; status is left alone, unlike
     * refundSale, which sets it to "refunded".
     */
    suspend fun requestRefund(saleId: String, reason: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val updates = buildJsonObject {
                put("refund_requested", JsonPrimitive(true))
                put("refund_request_reason", JsonPrimitive(reason))
                put("refund_requested_at", JsonPrimitive(java.time.Instant.now().toString()))
            }
            client
                .from("sales")
                .update(updates) {
                    filter { eq("id", saleId) }
                }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Has no shipping_status precondition, unlike markOrderDelivered, so calling it again
     * overwrites delivered_at with the new time.
     */
    suspend fun markDelivered(saleId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val now = java.time.Instant.now().toString()
            val updates = mapOf(
                "shipping_status" to "delivered",
                "delivered_at" to now
            )
            client
                .from("sales")
                .update(updates) {
                    filter { eq("id", saleId) }
                }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Storing the payment id also moves the sale to "completed" in the same single update.
     */
    suspend fun updateSalePaymentId(saleId: String, stripePaymentId: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                val updates = mapOf(
                    "stripe_payment_id" to stripePaymentId,
                    "status" to "completed"
                )
                client
                    .from("sales")
                    .update(updates) {
                        filter { eq("id", saleId) }
                    }
                Result.success(Unit)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    /**
     * Downloads all completed rows and adds up totalAmount on the device; no completed sales gives
     * 0.0.
     */
    fun getTotalSalesAmount(): Flow<Result<Double>> = flow {
        try {
            val sales = client
                .from("sales")
                .select {
                    filter { eq("status", "completed") }
                }
                .decodeList<Sale>()
            val total = sales.sumOf { it.totalAmount }
            emit(Result.success(total))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * The count is the size of the downloaded list of completed sales, so it is 0 when there are
     * none.
     */
    fun getSalesCount(): Flow<Result<Int>> = flow {
        try {
            val sales = client
                .from("sales")
                .select {
                    filter { eq("status", "completed") }
                }
                .decodeList<Sale>()
            emit(Result.success(sales.size))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }.flowOn(Dispatchers.IO)
}
