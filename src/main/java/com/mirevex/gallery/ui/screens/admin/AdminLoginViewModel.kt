/*
 * Keeps the login form in a private MutableStateFlow and exposes it read-only to the screen. Each
 * edit clears the error. login() checks for blank fields, then calls the repository in
 * viewModelScope and folds its Result back into the state: isLoggedIn with the password wiped, or
 * an error message.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirevex.gallery.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AdminLoginViewModel @Inject constructor(
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AdminLoginUiState())
    val uiState: StateFlow<AdminLoginUiState> = _uiState.asStateFlow()

    fun updateUsername(username: String) {
        _uiState.value = _uiState.value.copy(username = username, error = null)
    }

    fun updatePassword(password: String) {
        _uiState.value = _uiState.value.copy(password = password, error = null)
    }

    /**
     * The username is trimmed, the password sent as typed. A second call while one is running
     * does nothing.
     */
    fun login() {
        val state = _uiState.value
        // Guards against a second request, for example a Done key press while the first login is
        // still in flight.
        if (state.isLoading) return
        val username = state.username.trim()
        // Checked after trimming, so a username of only spaces counts as empty. The password is
        // checked but never trimmed.
        if (username.isBlank() || state.password.isBlank()) {
            _uiState.value = state.copy(error = "Enter username and password")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // Sends the values captured above. A username typed as "  ada " goes out as "ada".
            authRepository.login(username, state.password)
                .onSuccess {
                    // The username stays in the fields; only the password is cleared.
                    _uiState.value = _uiState.value.copy(isLoading = false, isLoggedIn = true, password = "")
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = e.message ?: "Login failed"
                    )
                }
        }
    }
}
