package com.mirevex.gallery.data.local

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.mirevex.gallery.data.repository.CartRepository
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class CartDataStore @Inject constructor(
    private val dataStore: DataStore<Preferences>,
    private val cartRepository: CartRepository
) {
    companion object {
        private val KEY_CART = stringSetPreferencesKey("cart_artwork_ids")
        private val KEY_DEVICE_ID = stringPreferencesKey("device_id")
    }

    val cartIds: Flow<Set<String>> = dataStore.data
        .map { prefs -> prefs[KEY_CART] ?: emptySet() }

    @JvmName("cartIdsFlow") fun getCartIds(): Flow<Set<String>> = cartIds

    fun isInCart(artworkId: String): Flow<Boolean> = dataStore.data
        .map { prefs -> prefs[KEY_CART]?.contains(artworkId) ?: false }

    private suspend fun getDeviceId(): String {
        val prefs = dataStore.data.first()
        // The id is created on first use and stored, so later calls send the same id to the
        // repository.
        return prefs[KEY_DEVICE_ID] ?: run {
            val newId = UUID.randomUUID().toString()
            // The check runs again inside the edit, which DataStore serializes, so two first calls
            // at once end with the same stored id.
            dataStore.edit { if (it[KEY_DEVICE_ID] == null) it[KEY_DEVICE_ID] = newId }[KEY_DEVICE_ID]!!
        }
    }

    // Remote calls run here so local cart changes don't wait on the network.
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    // Remote calls take this fair lock in the order the cart changed (each launch takes its place in
    // line before it first suspends), so an add and a quick remove reach the server in that order.
    private val remoteLock = Mutex()

    // The remote cart is merged in at most once per instance.
    private var hasSynced = false

    suspend fun syncFromRemote() {
        if (hasSynced) return
        // The flag is set before the attempt, so a failed or empty fetch is not retried by this
        // instance.
        hasSynced = true
        try {
            val deviceId = getDeviceId()
            // A failed fetch counts as an empty remote cart and leaves local state untouched.
            val items = cartRepository.getItems(deviceId).getOrElse { emptyList() }
            if (items.isNotEmpty()) {
                dataStore.edit { prefs ->
                    val current = prefs[KEY_CART] ?: emptySet()
                    // Union merge: remote ids are added, and local ids missing remotely are kept.
                    prefs[KEY_CART] = current + items.map { it.artworkId }
                }
            }
        } catch (_: Exception) {
        }
    }

    suspend fun addToCart(artworkId: String) {
        dataStore.edit { prefs ->
            val current = prefs[KEY_CART] ?: emptySet()
            prefs[KEY_CART] = current + artworkId
        }
        // The local edit has already been saved; a failed remote call is swallowed and not rolled
        // back.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                remoteLock.withLock { cartRepository.addItem(getDeviceId(), artworkId) }
            } catch (_: Exception) {
            }
        }
    }

    suspend fun removeFromCart(artworkId: String) {
        dataStore.edit { prefs ->
            val current = prefs[KEY_CART] ?: emptySet()
            prefs[KEY_CART] = current - artworkId
        }
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                remoteLock.withLock { cartRepository.removeItem(getDeviceId(), artworkId) }
            } catch (_: Exception) {
            }
        }
    }

    suspend fun clearCart() {
        // Removing the key makes cartIds emit an empty set and isInCart emit false.
        dataStore.edit { prefs ->
            prefs.remove(KEY_CART)
        }
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                remoteLock.withLock { cartRepository.clear(getDeviceId()) }
            } catch (_: Exception) {
            }
        }
    }
}
