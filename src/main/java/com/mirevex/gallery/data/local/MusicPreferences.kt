/*
 * Keeps one mute flag in the injected preferences DataStore: muted emits false until setMuted
 * first writes a value through edit, after which it emits the stored value.
 */
package com.mirevex.gallery.data.local

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Persists the home page's background-music mute preference.
 */
@Singleton
class MusicPreferences @Inject constructor(
    private val dataStore: DataStore<Preferences>,
) {
    /** Whether music is muted. Defaults to false. */
    val muted: Flow<Boolean> = dataStore.data.map { prefs -> prefs[KEY_MUTED] ?: false }

    suspend fun setMuted(muted: Boolean) {
        dataStore.edit { it[KEY_MUTED] = muted }
    }

    companion object {
        /**
         * Stored values are found only by this key name, so renaming it makes earlier saved mute
         * settings read as unmuted.
         */
        private val KEY_MUTED = booleanPreferencesKey("music_muted")
    }
}
