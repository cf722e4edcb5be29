/*
 * Loads the artist profile from AuthRepository and exposes it to the contact screen as
 * ContactUiState. init starts the first load and retry starts another one. Each load marks the
 * state as loading and takes one value from the profile flow. It then either replaces the whole
 * state on success, or keeps the previous fields and sets error on failure.
 */
package com.mirevex.gallery.ui.screens.contact

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirevex.gallery.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class ContactViewModel @Inject constructor(
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ContactUiState())
    val uiState: StateFlow<ContactUiState> = _uiState.asStateFlow()

    init {
        loadProfile()
    }

    /**
     * On success, a fresh ContactUiState resets isLoading and error to their defaults. Null
     * optional fields become empty strings, so the screen treats them as absent.
     */
    fun loadProfile() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // first() takes only one emission, so later profile changes reach this state only
            // through another load.
            authRepository.getArtistProfile().first()
                .onSuccess { profile ->
                    _uiState.value = ContactUiState(
                        name = profile.name,
                        email = profile.email.orEmpty(),
                        whatsappNumber = profile.whatsappNumber.orEmpty(),
                        instagramUrl = profile.instagramUrl.orEmpty(),
                        facebookUrl = profile.facebookUrl.orEmpty()
                    )
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = e.message ?: "Failed to load contact info"
                    )
                }
        }
    }

    fun retry() = loadProfile()
}
