/*
 * Reads and writes rows of the "customers" table through the Supabase client held by the injected
 * wrapper. The read methods return cold Flows that run their query on Dispatchers.IO each time
 * they are collected, and they emit the outcome as a Result. The write methods are suspend
 * functions that switch to Dispatchers.IO and return a Result. In both kinds, exceptions are
 * caught and handed back as failures. createOrUpdateCustomer first looks a customer up by email,
 * then either merges the new values into that row or inserts a fresh row.
 */
package com.mirevex.gallery.data.repository

import android.util.Log
import com.mirevex.gallery.data.model.Customer
import com.mirevex.gallery.data.remote.SupabaseClientWrapper
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import java.time.Instant
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

private const val TAG = "CustomerRepository"

/**
 * Repository for managing customer data in Supabase.
 */
@Singleton
class CustomerRepository @Inject constructor(
    private val supabaseClient: SupabaseClientWrapper
) {
    /**
     * The getter asks the wrapper on every access instead of caching, so each query uses whatever
     * client the wrapper holds at that moment.
     */
    private val client: SupabaseClient
        get() = supabaseClient.client

    /**
     * Get all customers from the database.
     */
    fun getAllCustomers(): Flow<Result<List<Customer>>> = flow {
        // The flow is cold, so a new request is made on each collection, and nothing is cached
        // between collections.
        try {
            val customers = client
                .from("customers")
                .select(Columns.ALL) {
                    // The biggest spenders come first, and the sorting is done by the database
                    // rather than in memory.
                    order("total_spent", Order.DESCENDING)
                }
                .decodeList<Customer>()

            emit(Result.success(customers))
        } catch (e: Exception) {
            Log.e("CustomerRepository", "Failed to load customers: ${e.message}", e)
            // The error is emitted as a value, so collectors branch on the Result instead of
            // needing their own catch.
            emit(Result.failure(e))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Search customers by email, name, or phone.
     */
    fun searchCustomers(query: String): Flow<Result<List<Customer>>> = flow {
        try {
            val customers = client
                .from("customers")
                .select(Columns.ALL) {
                    filter {
                        // A row matches if any one of the three case-insensitive patterns matches
                        // it.
                        or {
                            // The query is placed between % wildcards as given, so % or _ typed by
                            // the user also act as patterns. An empty query gives "%%", which
                            // matches any row where one of the three columns is non-null.
                            ilike("email", "%$query%")
                            ilike("name", "%$query%")
                            ilike("phone", "%$query%")
                        }
                    }
                }
                .decodeList<Customer>()

            emit(Result.success(customers))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Get a customer by their email address.
     * Returns null if nothing found (not an error).
     */
    fun getCustomerByEmail(email: String): Flow<Result<Customer?>> = flow {
        try {
            val customer = client
                .from("customers")
                .select(Columns.ALL) {
                    filter {
                        // This is an exact, case-sensitive comparison on email, unlike the ilike
                        // search above.
                        eq("email", email)
                    }
                }
                .decodeList<Customer>()
                .firstOrNull()
            // A missing customer comes back as success(null), which keeps "not found" separate
            // from a failed request.
            emit(Result.success(customer))
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Create or update a customer profile.
     * If customer exists (by email), updates profile but only updates fields that are provided.
     * Empty fields won't overwrite existing non-empty values.
     */
    suspend fun createOrUpdateCustomer(
        email: String,
        name: String,
        phone: String = "",
        shippingAddress: String = "",
        address: String = "",
        floorApt: String = "",
        city: String = "",
        state: String = "",
        postalCode: String = "",
        country: String = "",
        countryIso: String = "",
        purchaseAmount: Double = 0.0
    ): Result<Customer> = withContext(Dispatchers.IO) {
        try {
            // Check if customer exists
            val existing = client
                .from("customers")
                .select(Columns.ALL) {
                    filter {
                        eq("email", email)
                    }
                }
                .decodeList<Customer>()
                .firstOrNull()

            // Example of the merge: the existing row has totalPurchases 2 and totalSpent 150.0,
            // and the call passes purchaseAmount 40.0 with a blank phone. The row becomes 3 and
            // 190.0, keeps its old phone, and sets lastPurchaseAt to now. With purchaseAmount 0
            // the count and lastPurchaseAt stay as they were. The email, id, notes and createdAt
            // carry over unchanged through copy.
            if (existing != null) {
                // Customer exists - update with new data, preserving existing non-empty values
                // Only update fields that are provided (non-empty/non-zero)
                val updatedCustomer = existing.copy(
                    name = if (name.isNotBlank()) name else existing.name,
                    phone = if (phone.isNotBlank()) phone else existing.phone,
                    shippingAddress = if (shippingAddress.isNotBlank()) shippingAddress else existing.shippingAddress,
                    address = if (address.isNotBlank()) address else existing.address,
                    floorApt = if (floorApt.isNotBlank()) floorApt else existing.floorApt,
                    city = if (city.isNotBlank()) city else existing.city,
                    state = if (state.isNotBlank()) state else existing.state,
                    postalCode = if (postalCode.isNotBlank()) postalCode else existing.postalCode,
                    country = if (country.isNotBlank()) country else existing.country,
                    countryIso = if (countryIso.isNotBlank()) countryIso else existing.countryIso,
                    totalPurchases = existing.totalPurchases + (if (purchaseAmount > 0) 1 else 0),
                    totalSpent = existing.totalSpent + purchaseAmount,
                    lastPurchaseAt = if (purchaseAmount > 0) Instant.now().toString() else existing.lastPurchaseAt
                )

                // The whole merged object is sent and matched by id, so every column is rewritten
                // with the merged values, not only the fields that changed.
                client.from("customers").update(updatedCustomer) {
                    filter {
                        eq("id", existing.id)
                    }
                }
                // The locally built copy is returned, not a row read back from the database.
                Result.success(updatedCustomer)
            } else {
                // Create new customer
                val newCustomer = Customer(
                    id = UUID.randomUUID().toString(),
                    email = email,
                    name = name,
                    phone = phone,
                    shippingAddress = shippingAddress,
                    address = address,
                    floorApt = floorApt,
                    city = city,
                    state = state,
                    postalCode = postalCode,
                    country = country,
                    countryIso = countryIso,
                    totalPurchases = if (purchaseAmount > 0) 1 else 0,
                    totalSpent = purchaseAmount,
                    createdAt = Instant.now().toString(),
                    lastPurchaseAt = if (purchaseAmount > 0) Instant.now().toString() else null
                )

                // The id is a random UUID made on the client. createdAt and lastPurchaseAt come
                // from two separate Instant.now() calls, so they can differ by a moment.
                client.from("customers").insert(listOf(newCustomer))
                Result.success(newCustomer)
            }
        } catch (e: Exception) {
            // A failure in either the lookup or the write ends up here, and the caller only gets
            // the failure.
            Log.e("CustomerRepository", "Failed to create/update customer: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Update the notes of a customer.
     */
    suspend fun updateCustomerNotes(
        customerId: String,
        notes: String
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Only the notes column is sent, so the other fields of the row stay as they are.
            client.from("customers").update(
                mapOf("notes" to notes)
            ) {
                filter {
                    eq("id", customerId)
                }
            }
            // The number of affected rows is never checked, so an unknown id still returns
            // success.
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Delete a customer by its ID.
     */
    suspend fun deleteCustomer(customerId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Rows are matched by id only. As with the notes update, an id that matches no row is
            // not reported as an error.
            client.from("customers").delete {
                filter {
                    eq("id", customerId)
                }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("CustomerRepository", "deleteCustomer failed: ${e.message}", e)
            Result.failure(e)
        }
    }
}
