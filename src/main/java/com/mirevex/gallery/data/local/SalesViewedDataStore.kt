/*
 * Keeps the last viewing time as an ISO-8601 instant string in the injected DataStore:
 * markViewedNow writes the current time, and lastViewedAt reads it back as a Flow.
 */
package com.mirevex.gallery.data.local

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * admin 端「訂單明細」上次查看時間。
 *
 * DataStore 儲存 ISO instant 字串；未儲存或解析失敗回 null。
 */
@Singleton
class SalesViewedDataStore @Inject constructor(
    private val dataStore: DataStore<Preferences>,
) {

    /**
     * A string that Instant.parse rejects yields null instead of throwing, so a malformed entry
     * reads the same as a missing one.
     */
    val lastViewedAt: Flow<Instant?> = dataStore.data.map { prefs ->
        prefs[KEY_LAST_VIEWED]
            ?.let { runCatching { Instant.parse(it) }.getOrNull() }
    }

    @JvmName("lastViewedAtFlow") fun getLastViewedAt(): Flow<Instant?> = lastViewedAt

    suspend fun markViewedNow() {
        dataStore.edit { prefs ->
            prefs[KEY_LAST_VIEWED] = Instant.now().toString()
        }
    }

    companion object {
        private val KEY_LAST_VIEWED = stringPreferencesKey("admin_sales_last_viewed_at")
    }
}
