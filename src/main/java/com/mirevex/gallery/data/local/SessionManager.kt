/*
 * Keeps the signed-in user's session in a Preferences DataStore. login writes the user id, name,
 * role, login time and optional token in one edit, and logout or an expired check removes them.
 * Each read-only flow maps the store's data again on every change. isLoggedIn reports false once
 * 24 hours have passed since the login time but deletes nothing, while checkAndRefreshSession
 * clears the stored data.
 */
package com.mirevex.gallery.data.local

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 會話管理器 - 使用 DataStore 管理登入狀態
 */
@Singleton
class SessionManager @Inject constructor(
    private val dataStore: DataStore<Preferences>
) {
    /**
     * The string key names are what gets persisted, so renaming one orphans values already on
     * disk.
     */
    companion object {
        private val KEY_IS_LOGGED_IN = booleanPreferencesKey("is_logged_in")
        private val KEY_USER_ID = stringPreferencesKey("user_id")
        private val KEY_USERNAME = stringPreferencesKey("username")
        private val KEY_USER_ROLE = stringPreferencesKey("user_role")
        private val KEY_LOGIN_TIME = longPreferencesKey("login_time")
        private val KEY_ADMIN_TOKEN = stringPreferencesKey("admin_token")
        
        // Session 過期時間：24 小時
        private const val SESSION_DURATION_MS = 24 * 60 * 60 * 1000L
    }

    // 取得是否已登入
    val isLoggedIn: Flow<Boolean> = dataStore.data.map { preferences ->
        val isLoggedIn = preferences[KEY_IS_LOGGED_IN] ?: false
        // A missing time defaults to 0, so a true flag with no login time counts as expired,
        // because now minus 0 exceeds 24 hours.
        val loginTime = preferences[KEY_LOGIN_TIME] ?: 0L
        
        // 檢查 session 是否過期
        if (isLoggedIn && System.currentTimeMillis() - loginTime > SESSION_DURATION_MS) {
            // Session 已過期
            false
        } else {
            // Expiry is only re-evaluated when the store emits, so a collector can keep seeing
            // true after 24 hours until the next write.
            isLoggedIn
        }
    }

    // 取得用戶 ID
    val userId: Flow<String?> = dataStore.data.map { preferences ->
        preferences[KEY_USER_ID]
    }

    // 取得用戶名
    val username: Flow<String?> = dataStore.data.map { preferences ->
        preferences[KEY_USERNAME]
    }

    /**
     * The JVM name avoids a clash with the getUsername getter generated for the username property.
     */
    @JvmName("usernameFlow") fun getUsername(): Flow<String?> = username

    // 取得用戶角色
    val userRole: Flow<String?> = dataStore.data.map { preferences ->
        preferences[KEY_USER_ROLE]
    }

    // 是否為管理員
    val isAdmin: Flow<Boolean> = dataStore.data.map { preferences ->
        preferences[KEY_USER_ROLE] == "admin"
    }

    /**
     * The property's JVM getter is already isAdmin(), hence the renamed method.
     */
    @JvmName("isAdminFlow") fun isAdmin(): Flow<Boolean> = isAdmin

    // 取得 Admin Token (用於 API 認證)
    val adminToken: Flow<String?> = dataStore.data.map { preferences ->
        preferences[KEY_ADMIN_TOKEN]
    }

    /**
     * 登入 - 儲存用戶資訊
     */
    suspend fun login(
        userId: String,
        username: String,
        role: String,
        adminToken: String? // 接收 admin token
    ) {
        // All fields change in one transaction, so readers never see a half-written login.
        dataStore.edit { preferences ->
            preferences[KEY_IS_LOGGED_IN] = true
            preferences[KEY_USER_ID] = userId
            preferences[KEY_USERNAME] = username
            preferences[KEY_USER_ROLE] = role
            preferences[KEY_LOGIN_TIME] = System.currentTimeMillis()
            // 只有當 token 不為空時才儲存
            if (adminToken != null) {
                preferences[KEY_ADMIN_TOKEN] = adminToken
            } else {
                // Removing the old token stops a previous admin's token from surviving a later
                // login that passes no token.
                preferences.remove(KEY_ADMIN_TOKEN)
            }
        }
    }

    /**
     * 登出 - 清除所有登入資訊
     */
    suspend fun logout() {
        // The flag is set to false rather than removed, and either way isLoggedIn reads false.
        dataStore.edit { preferences ->
            preferences[KEY_IS_LOGGED_IN] = false
            preferences.remove(KEY_USER_ID)
            preferences.remove(KEY_USERNAME)
            preferences.remove(KEY_USER_ROLE)
            preferences.remove(KEY_LOGIN_TIME)
            preferences.remove(KEY_ADMIN_TOKEN)
        }
    }

    /**
     * 檢查 session 是否有效，過期則清除登入資訊
     */
    suspend fun checkAndRefreshSession(): Boolean {
        var isValid = false
        // edit suspends until the write commits, so isValid is set before the return.
        dataStore.edit { preferences ->
            val isLoggedIn = preferences[KEY_IS_LOGGED_IN] ?: false
            val loginTime = preferences[KEY_LOGIN_TIME] ?: 0L
            
            // A session at exactly 24 hours counts as valid here, which matches the strict
            // greater-than test in isLoggedIn. When the user is not logged in, nothing is written
            // and false is returned.
            if (isLoggedIn && System.currentTimeMillis() - loginTime <= SESSION_DURATION_MS) {
                // Session 仍然有效
                isValid = true
            } else if (isLoggedIn) {
                // Session 已過期，清除資料
                preferences[KEY_IS_LOGGED_IN] = false
                preferences.remove(KEY_USER_ID)
                preferences.remove(KEY_USERNAME)
                preferences.remove(KEY_USER_ROLE)
                preferences.remove(KEY_LOGIN_TIME)
                preferences.remove(KEY_ADMIN_TOKEN)
            }
        }
        return isValid // 在 edit {} 完成後回傳結果
    }
}
