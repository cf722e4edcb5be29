package com.mirevex.gallery.data.local

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import javax.inject.Inject
import javax.inject.Singleton

/**
 * アプリの言語設定を管理する。
 *
 * DataStore に以下の 2 種類の値を保存する:
 * - KEY_LOCALE:            ユーザーが選択した言語コード（"system" / "en" / "zh-TW"）
 * - KEY_LOCALE_RESET_V1:   v1 リセット済みフラグ（一度だけ system にリセットするため）
 *
 * 言語の適用には AppCompatDelegate.setApplicationLocales を使用する。
 */
@Singleton
class LocaleManager @Inject constructor(
    private val dataStore: DataStore<Preferences>,
) {

    companion object {
        /**
         * These key names are persisted. Renaming KEY_LOCALE drops the saved choice, and renaming
         * the flag key makes the one-time reset run again.
         */
        private val KEY_LOCALE = stringPreferencesKey("app_locale")
        private val KEY_LOCALE_RESET_V1 = booleanPreferencesKey("locale_reset_v1_done")

        /** 端末のシステム言語に従う（デフォルト） */
        const val LOCALE_SYSTEM = "system"

        /** 英語 */
        const val LOCALE_ENGLISH = "en"

        /** 繁體中文 */
        const val LOCALE_CHINESE = "zh-TW"
    }

    /**
     * 現在の言語設定を Flow で監視する。
     * 未設定の場合は "system" が返る。
     */
    val currentLocale: Flow<String> = dataStore.data.map { prefs ->
        prefs[KEY_LOCALE] ?: LOCALE_SYSTEM
    }

    @JvmName("currentLocaleFlow") fun getCurrentLocale(): Flow<String> = currentLocale

    /**
     * ユーザーが選択した言語を DataStore に保存し、即時に適用する。
     */
    suspend fun setLocale(localeCode: String) {
        // Save before applying, so the stored value already matches when setApplicationLocales
        // recreates activities.
        dataStore.edit { prefs ->
            prefs[KEY_LOCALE] = localeCode
        }
        applyLocale(localeCode)
    }

    /**
     * AppCompatDelegate に localeCode を適用する。
     *
     * @param localeCode LOCALE_SYSTEM / LOCALE_ENGLISH / LOCALE_CHINESE のいずれか
     */
    fun applyLocale(localeCode: String) {
        val localeList: LocaleListCompat = if (localeCode == LOCALE_SYSTEM) {
            // ユーザーがシステムに従う場合は空の LocaleList を渡す。
            // setApplicationLocales の Javadoc より：「Passing in a null or empty LocaleList
            // will clear the application locales and return to using the system language.」
            LocaleListCompat.getEmptyLocaleList()
        } else {
            // "en" / "zh-TW" など BCP 47 言語タグを渡す。
            LocaleListCompat.forLanguageTags(localeCode)
        }
        AppCompatDelegate.setApplicationLocales(localeList)
    }

    /**
     * v1 リセットを行う（1 回だけ実行）。
     *
     * 保存済みの KEY_LOCALE を削除して "system" に戻し、実行済みフラグを立てる。
     * フラグが立っている場合は何もしない。
     */
    suspend fun resetLocaleToSystemOnce() {
        // A missing flag counts as not done, so the reset runs on the first call of any install.
        val alreadyDone = dataStore.data.first()[KEY_LOCALE_RESET_V1] ?: false
        if (alreadyDone) return

        // Removing the locale and setting the flag happen in one edit, so the flag is never
        // recorded without the locale also being cleared.
        dataStore.edit { prefs ->
            prefs.remove(KEY_LOCALE)
            prefs[KEY_LOCALE_RESET_V1] = true
        }
        // "system" を AppCompatDelegate にも適用する
        applyLocale(LOCALE_SYSTEM)
    }
}
