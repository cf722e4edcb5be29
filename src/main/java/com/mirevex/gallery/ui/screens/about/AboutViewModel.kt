/*
 * Holds the About screen's state in one StateFlow and fills it from three sources: the artist
 * profile flow, the locale flow and newsletter sign-up calls. Both flows start collecting in init
 * and write into the same AboutUiState with copy, so each update changes only its own fields.
 * Newsletter sign-up runs onNewsletterEmailChange while the user types, then submitNewsletter,
 * which checks the email locally, marks SENDING, picks a language and maps the repository outcome
 * to a NewsletterStatus.
 */
package com.mirevex.gallery.ui.screens.about

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirevex.gallery.data.local.LocaleManager
import com.mirevex.gallery.data.repository.AuthRepository
import com.mirevex.gallery.data.repository.NewsletterSubscribeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@HiltViewModel
class AboutViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val localeManager: LocaleManager,
    private val newsletterSubscribeRepository: NewsletterSubscribeRepository,
) : ViewModel() {

    /**
     * Only this class writes the state; the screen reads the read-only uiState view.
     */
    private val _uiState = MutableStateFlow(AboutUiState())
    val uiState: StateFlow<AboutUiState> = _uiState.asStateFlow()

    /**
     * Both collectors run in viewModelScope, so they stop when the ViewModel is cleared.
     */
    init {
        loadProfile()
        loadCurrentLocale()
    }

    private fun loadCurrentLocale() {
        viewModelScope.launch {
            // Each code, such as "zh-TW" or "system", is stored as given; submitNewsletter later
            // reads it to choose the language.
            localeManager.getCurrentLocale().collectLatest { locale ->
                _uiState.value = _uiState.value.copy(currentLocale = locale)
            }
        }
    }

    /**
     * The state changes only if getCurrentLocale then emits the new code.
     */
    fun setLocale(localeCode: String) {
        viewModelScope.launch {
            localeManager.setLocale(localeCode)
        }
    }

    fun onNewsletterEmailChange(email: String) {
        val st = _uiState.value.newsletterStatus
        // A success or sending status stays while the user keeps typing. An idle or error status is
        // cleared as soon as the email is edited.
        val nextStatus = when (st) {
            NewsletterStatus.PENDING, NewsletterStatus.ALREADY_CONFIRMED, NewsletterStatus.SENDING -> st
            else -> NewsletterStatus.IDLE
        }
        _uiState.value = _uiState.value.copy(
            newsletterEmail = email,
            newsletterStatus = nextStatus,
        )
    }

    fun submitNewsletter() {
        val s = _uiState.value
        // A second submit while a request is in flight does nothing.
        if (s.newsletterStatus == NewsletterStatus.SENDING) return
        val email = s.newsletterEmail.trim()
        // Only a local check: "  a@b " trims to "a@b" and passes, while "abc" sets INVALID_EMAIL
        // with no network call.
        if (email.isBlank() || !email.contains("@")) {
            _uiState.value = s.copy(newsletterStatus = NewsletterStatus.INVALID_EMAIL)
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(newsletterStatus = NewsletterStatus.SENDING)
            // Chinese for zh-TW or a Chinese system locale, English otherwise
            val loc = when {
                s.currentLocale == "zh-TW" -> "zh"
                // With "system" and a device language of "zh", the request language is "zh".
                s.currentLocale == "system" && Locale.getDefault().language == "zh" -> "zh"
                else -> "en"
            }
            // Each branch copies fresh state, so edits made during the request survive unless the
            // outcome clears the email.
            when (newsletterSubscribeRepository.subscribe(email, loc)) {
                // Both success outcomes clear the field; the failure outcomes keep the email so
                // the user can fix or resend it.
                NewsletterSubscribeRepository.Outcome.Pending ->
                    _uiState.value = _uiState.value.copy(
                        newsletterStatus = NewsletterStatus.PENDING,
                        newsletterEmail = "",
                    )

                NewsletterSubscribeRepository.Outcome.AlreadyConfirmed ->
                    _uiState.value = _uiState.value.copy(
                        newsletterStatus = NewsletterStatus.ALREADY_CONFIRMED,
                        newsletterEmail = "",
                    )

                NewsletterSubscribeRepository.Outcome.InvalidEmail ->
                    _uiState.value = _uiState.value.copy(
                        newsletterStatus = NewsletterStatus.INVALID_EMAIL,
                    )

                NewsletterSubscribeRepository.Outcome.RateLimited ->
                    _uiState.value = _uiState.value.copy(
                        newsletterStatus = NewsletterStatus.RATE_LIMITED,
                    )

                is NewsletterSubscribeRepository.Outcome.Failed ->
                    _uiState.value = _uiState.value.copy(
                        newsletterStatus = NewsletterStatus.ERROR,
                    )
            }
        }
    }

    fun loadProfile() {
        viewModelScope.launch {
            // Clearing error first hides an old message during a retry; on failure any earlier
            // profile stays.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // Every result ends loading; a failure with no message gets the fixed fallback text.
            authRepository.getArtistProfile().collectLatest { result ->
                result.fold(
                    onSuccess = { profile ->
                        _uiState.value = _uiState.value.copy(
                            profile = profile,
                            isLoading = false,
                        )
                    },
                    onFailure = { error ->
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            error = error.message ?: "Failed to load profile",
                        )
                    },
                )
            }
        }
    }
}
