package com.mirevex.gallery.data.local

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * DataStore に永続化されたデバイス ID を返すプロバイダ。
 *
 * 初回呼び出し時に UUID を生成し、DataStore へ保存する。
 * 2 回目以降は保存済みの値を返す。
 * DataStore への書き込みは suspend なので、呼び出し元はコルーチンから呼ぶこと。
 */
@Singleton
class DeviceIdProvider @Inject constructor(
    private val dataStore: DataStore<Preferences>,
) {

    companion object {
        /**
         * The stored key name is "device_id". Renaming it would make existing installs generate
         * and return a new ID.
         */
        private val KEY_DEVICE_ID = stringPreferencesKey("device_id")
    }

    /**
     * デバイス ID を返す。未生成の場合は UUID を生成して DataStore に保存する。
     */
    suspend fun get(): String {
        val prefs = dataStore.data.first()
        val existing = prefs[KEY_DEVICE_ID]
        // Once an ID is saved, every later call returns that same value.
        if (existing != null) {
            return existing
        }
        // This produces a random 36-character UUID string.
        val newId = UUID.randomUUID().toString()
        // Checked again inside the serialized edit, so concurrent first calls keep one id.
        return dataStore.edit { if (it[KEY_DEVICE_ID] == null) it[KEY_DEVICE_ID] = newId }[KEY_DEVICE_ID]!!
    }
}
