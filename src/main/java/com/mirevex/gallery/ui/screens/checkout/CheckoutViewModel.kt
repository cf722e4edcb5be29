package com.mirevex.gallery.ui.screens.checkout

import android.content.Context
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirevex.gallery.data.local.CartDataStore
import com.mirevex.gallery.data.local.FavoritesDataStore
import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.data.model.ArtworkStatus
import com.mirevex.gallery.data.model.Customer
import com.mirevex.gallery.data.model.PhoneCountries
import com.mirevex.gallery.data.model.PhoneCountry
import com.mirevex.gallery.data.model.ShippingCosts
import com.mirevex.gallery.data.model.ShippingZone
import com.mirevex.gallery.data.model.calculateDiscount
import com.mirevex.gallery.data.model.isValid
import com.mirevex.gallery.data.repository.AddressSuggestion
import com.mirevex.gallery.data.repository.ArtworkRepository
import com.mirevex.gallery.data.repository.CouponRepository
import com.mirevex.gallery.data.repository.CustomerRepository
import com.mirevex.gallery.data.repository.OrderInput
import com.mirevex.gallery.data.repository.OrderItem
import com.mirevex.gallery.data.repository.OrderItemPayload
import com.mirevex.gallery.data.repository.OrderNotificationPayload
import com.mirevex.gallery.data.repository.OrderNotificationRepository
import com.mirevex.gallery.data.repository.OrderRepository
import com.mirevex.gallery.data.repository.PostalLookupRepository
import com.mirevex.gallery.data.repository.SaleRepository
import com.mirevex.gallery.ui.components.formatPostalForDisplay
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class CheckoutViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    @ApplicationContext private val appContext: Context,
    private val artworkRepository: ArtworkRepository,
    private val saleRepository: SaleRepository,
    private val favoritesDataStore: FavoritesDataStore,
    private val customerRepository: CustomerRepository,
    private val postalLookupRepository: PostalLookupRepository,
    private val cartDataStore: CartDataStore,
    private val couponRepository: CouponRepository,
    internal val orderNotificationRepository: OrderNotificationRepository,
    private val orderRepository: OrderRepository
) : ViewModel() {

    // Last email looked up for prefill, so the same address isn't looked up twice.
    private var lastLookupEmail: String = ""

    // Debounce jobs for city lookup and address search
    private var postalLookupJob: Job? = null
    private var addressSearchJob: Job? = null

    // Language code ("zh" or "en") derived from the app's current locale. Sent with the
    // order notification payload.
    private fun currentLanguageCode(): String {
        // The first locale may be null, which falls back to "zh". For example, "zh-TW" gives "zh"
        // and "ja" gives "en".
        val locale = ConfigurationCompat.getLocales(appContext.resources.configuration)[0]
        val lang = locale?.language?.lowercase() ?: "zh"
        return if (lang.startsWith("zh")) "zh" else "en"
    }

    /**
     * A blank argument is treated as absent, which puts the screen into cart mode.
     */
    private val artworkId: String? = savedStateHandle.get<String>("artworkId")?.takeIf { it.isNotBlank() }

    // Null artworkId means we are in cart-checkout mode (multiple items).
    private val isCartMode: Boolean get() = artworkId == null

    internal val _uiState = MutableStateFlow(CheckoutUiState())
    val uiState: StateFlow<CheckoutUiState> = _uiState.asStateFlow()

    init {
        loadArtworks()
    }

    private fun loadArtworks() {
        viewModelScope.launch {
            // The previous error is cleared so that retry() starts from a clean loading state.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

            if (isCartMode) {
                // Reads a single snapshot of the cart IDs; later cart changes are picked up only
                // by refreshCart.
                val ids = cartDataStore.getCartIds().first()
                if (ids.isEmpty()) {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = "Cart is empty"
                    )
                    return@launch
                }
                artworkRepository.getArtworksByIds(ids).first().fold(
                    onSuccess = { artworks ->
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            artworks = artworks
                        )
                    },
                    onFailure = { error ->
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            errorMessage = error.message ?: "Failed to load cart"
                        )
                    }
                )
            } else {
                // collectLatest keeps this coroutine collecting for as long as the flow emits.
                // Each success replaces artworks with the single latest copy. A failure sets
                // errorMessage but leaves any previously loaded artworks in place.
                artworkRepository.getArtworkById(artworkId!!).collectLatest { result ->
                    result.fold(
                        onSuccess = { artwork ->
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                artworks = listOf(artwork)
                            )
                        },
                        onFailure = { error ->
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                errorMessage = error.message ?: "Failed to load artwork"
                            )
                        }
                    )
                }
            }
        }
    }

    fun updateName(name: String) {
        // Title-case the name: the first letter of each word is uppercased and the rest
        // lowercased. Whitespace, hyphens and apostrophes start a new word, so names like
        // "mary-jane" or "o'connor" capitalize correctly after the separator.
        _uiState.value = _uiState.value.copy(
            customerName = toTitleCase(name),
            nameError = null
        )
    }

    /**
     * Examples: "o'CONNOR-smith" becomes "O'Connor-Smith", and "McDONALD" becomes "Mcdonald"
     * because every letter after the first in a word is lowercased. Blank input is returned
     * unchanged.
     */
    private fun toTitleCase(input: String): String {
        if (input.isBlank()) return input
        val sb = StringBuilder(input.length)
        var atWordStart = true
        for (c in input) {
            when {
                c.isWhitespace() || c == '-' || c == '\'' -> {
                    sb.append(c)
                    atWordStart = true
                }
                else -> {
                    sb.append(if (atWordStart) c.uppercaseChar() else c.lowercaseChar())
                    atWordStart = false
                }
            }
        }
        return sb.toString()
    }

    fun updateEmail(email: String) {
        _uiState.value = _uiState.value.copy(
            customerEmail = email,
            emailError = null
        )
        // Pre-fill from a previous order for this email once the user has typed a
        // valid-looking address. Dedup by remembering what we last looked up.
        maybeLookupCustomer(email)
    }

    /**
     * The email is remembered before the request runs. A lookup that finds nothing or fails is
     * therefore not repeated for the same address, compared ignoring case.
     */
    private fun maybeLookupCustomer(email: String) {
        val trimmed = email.trim()
        if (trimmed.isBlank()) return
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(trimmed).matches()) return
        if (trimmed.equals(lastLookupEmail, ignoreCase = true)) return
        lastLookupEmail = trimmed

        viewModelScope.launch {
            // Every emission with a customer re-runs the prefill. Fields already filled are kept,
            // so a repeat only fills fields that are still blank.
            customerRepository.getCustomerByEmail(trimmed).collectLatest { result ->
                result.onSuccess { customer ->
                    if (customer != null) prefillFromCustomer(customer)
                }
            }
        }
    }

    /**
     * Populate the checkout form fields from a returning [customer]. Fields the user has
     * already typed into are kept. When a structured column is blank, the value is inferred
     * positionally from the comma-joined `shippingAddress`.
     */
    internal fun prefillFromCustomer(customer: Customer) {
        val currentState = _uiState.value
        // Example: "12 Main St, 3F, Springfield, IL, 62704, United States" splits into six parts.
        // blobFirst is "12 Main St", blobLast is "United States" and blobPostal is the
        // second-to-last part, "62704". With fewer than two parts, blobPostal is empty.
        val parts = customer.shippingAddress
            .split(",")
            .map { it.trim() }
            .filter { it.isNotBlank() }

        // Positional fallbacks from the address blob, used only when the structured
        // column is blank.
        val blobFirst = parts.firstOrNull().orEmpty()
        val blobLast = parts.lastOrNull().orEmpty()
        val blobPostal = parts.getOrNull(parts.size - 2).orEmpty()

        // Everything between the first part and the last two is read positionally. For the example
        // above this is ["3F", "Springfield", "IL"].
        val inferredLines = parts.drop(1).dropLast(2)
        val inferredFloorApt: String
        val inferredCity: String
        val inferredState: String
        // One middle part is taken as the city, and two as city and state. Three or more give
        // floor/apt (first), city (second-to-last) and state (last); any parts in between are
        // dropped.
        when (inferredLines.size) {
            0 -> { inferredFloorApt = ""; inferredCity = ""; inferredState = "" }
            1 -> { inferredFloorApt = ""; inferredCity = inferredLines[0]; inferredState = "" }
            2 -> { inferredFloorApt = ""; inferredCity = inferredLines[0]; inferredState = inferredLines[1] }
            else -> { inferredFloorApt = inferredLines.first(); inferredCity = inferredLines[inferredLines.size - 2]; inferredState = inferredLines.last() }
        }

        // Structured columns win; blob inference fills any field the structured column
        // didn't carry.
        val textAddress = customer.address.ifBlank { blobFirst }
        val textFloorApt = customer.floorApt.ifBlank { inferredFloorApt }
        val textCity = customer.city.ifBlank { inferredCity }
        val textState = customer.state.ifBlank { inferredState }
        val textCountryIso = if (customer.countryIso.isNotBlank()) {
            customer.countryIso
        } else {
            PhoneCountries.findByName(customer.country.ifBlank { blobLast })?.isoCode
        }
        val textPostal = cleanPostalInput(
            raw = customer.postalCode.ifBlank { blobPostal },
            isoCode = textCountryIso.orEmpty()
        )

        // Map the stored ISO-2 code back to the full PhoneCountry record. Fall back to
        // matching the stored country name when there is no ISO match.
        val matchedCountry = if (customer.countryIso.isNotBlank()) {
            PhoneCountries.ALL.firstOrNull {
                it.isoCode.equals(customer.countryIso, ignoreCase = true)
            }
        } else null
        val resolvedCountry = matchedCountry
            ?: PhoneCountries.findByName(customer.country.ifBlank { blobLast })
        // Zone and cost follow the stored country only when it becomes the shipping country.
        val prefillCountry = resolvedCountry.takeIf { currentState.shippingCountry == null }

        val (prefillPhoneCountry, prefillPhoneNumber) = splitStoredPhone(customer.phone)
        // Every form field is filled only when it is blank in currentState, so typed input is
        // never replaced. The phone country changes only when the phone field was blank and a dial
        // code was recognised. welcomeBackName is always overwritten, and becomes null for a blank
        // customer name.
        _uiState.value = currentState.copy(
            customerName = currentState.customerName.ifBlank { customer.name },
            customerPhone = if (currentState.customerPhone.isBlank()) prefillPhoneNumber
                            else currentState.customerPhone,
            phoneCountry = if (currentState.customerPhone.isBlank() && prefillPhoneCountry != null)
                              prefillPhoneCountry
                           else currentState.phoneCountry,
            shippingCountry = currentState.shippingCountry ?: resolvedCountry,
            postalCode = currentState.postalCode.ifBlank { textPostal },
            city = currentState.city.ifBlank { textCity },
            state = currentState.state.ifBlank { textState },
            address = currentState.address.ifBlank { textAddress },
            floorApt = currentState.floorApt.ifBlank { sanitizeFloorApt(textFloorApt) },
            selectedZone = prefillCountry?.zone ?: currentState.selectedZone,
            shippingCost = prefillCountry?.let { ShippingCosts.getCost(it.zone) }
                ?: currentState.shippingCost,
            // Name shown in the "Welcome back" banner.
            welcomeBackName = customer.name.takeIf { it.isNotBlank() }
        )
    }

    /**
     * Split a customer's stored phone string into a (country, digits) pair for the form
     * fields. Looks up the prefix against [PhoneCountries.ALL], picking the longest dial
     * code that matches the start of the string. Falls back to (null, digits-only) when
     * no country prefix is recognised, so unusual numbers still pre-fill *something*
     * instead of just being dropped.
     */
    private fun splitStoredPhone(stored: String): Pair<PhoneCountry?, String> {
        val trimmed = stored.trim()
        if (trimmed.isBlank()) return null to ""
        // When several dial codes are prefixes of the stored string, the longest one wins. A
        // shorter code that happens to share the start of the number cannot take it.
        val match = PhoneCountries.ALL
            .filter { trimmed.startsWith(it.dialCode) }
            .maxByOrNull { it.dialCode.length }
        return if (match != null) {
            val after = trimmed.removePrefix(match.dialCode)
                .filter { it.isDigit() }
            // Strip the country's mobile prefix, but only when it's actually present.
            val stripped = if (match.mobilePrefix.isNotEmpty() &&
                after.startsWith(match.mobilePrefix)) {
                after.removePrefix(match.mobilePrefix)
            } else {
                after
            }
            match to stripped
        } else {
            // With no recognised prefix, all digits are kept and the country is null.
            // prefillFromCustomer then leaves the currently selected phone country as it is.
            null to trimmed.filter { it.isDigit() }
        }
    }

    fun dismissWelcomeBack() {
        _uiState.value = _uiState.value.copy(welcomeBackName = null)
    }

    fun updatePhone(phone: String) {
        // Only keep digits, capped at the selected country's maximum
        val digits = phone.filter { it.isDigit() }
        val limited = truncateToCountryMax(digits, _uiState.value.phoneCountry)
        _uiState.value = _uiState.value.copy(customerPhone = limited, phoneError = null)
    }

    /**
     * Switching to a country with a shorter limit drops trailing digits; switching back does not
     * restore them.
     */
    fun selectPhoneCountry(country: PhoneCountry) {
        val state = _uiState.value
        // Truncate existing input to new country's max length
        val newPhone = truncateToCountryMax(state.customerPhone, country)
        _uiState.value = state.copy(
            customerPhone = newPhone,
            phoneCountry = country,
            phoneError = null
        )
    }

    // Keeps at most the country's maximum digit count (less its mobile prefix);
    // non-digit characters are kept as they are.
    private fun truncateToCountryMax(phone: String, country: PhoneCountry): String {
        // Example: phoneMaxDigits 10 with a one-character mobile prefix allows 9 digits. A limit
        // of zero or less drops every digit.
        val maxDigits = country.phoneMaxDigits - country.mobilePrefix.length
        val sb = StringBuilder()
        var digitCount = 0
        for (ch in phone) {
            if (ch.isDigit()) {
                if (digitCount >= maxDigits) continue
                digitCount++
            }
            sb.append(ch)
        }
        return sb.toString()
    }

    fun updateAddress(address: String) {
        _uiState.value = _uiState.value.copy(
            address = address,
            addressError = null
        )
        // Trigger address autocomplete search
        triggerAddressSearch(address)
    }

    /**
     * With no shipping country, nothing happens and any existing suggestions stay. A query under 3
     * trimmed characters clears the suggestions immediately.
     */
    private fun triggerAddressSearch(query: String) {
        val country = _uiState.value.shippingCountry ?: return
        // Cancelling the previous job means only the last keystroke within 400 ms triggers a
        // request, and a query cut below 3 characters drops the pending one.
        addressSearchJob?.cancel()
        if (query.trim().length < 3) {
            _uiState.value = _uiState.value.copy(addressSuggestions = emptyList(), isSearchingAddress = false)
            return
        }
        addressSearchJob = viewModelScope.launch {
            delay(400) // 400ms debounce
            _uiState.value = _uiState.value.copy(isSearchingAddress = true)

            // State and city are read after the debounce, so edits made during the wait are
            // included. Example: " 12 Main " with state "IL" and city "Springfield" becomes "12
            // Main IL Springfield".
            val stateVal = _uiState.value
            val searchQuery = buildString {
                append(query.trim())
                if (stateVal.state.isNotBlank()) append(" ${stateVal.state}")
                if (stateVal.city.isNotBlank()) append(" ${stateVal.city}")
            }

            val lang = langForIso(country.isoCode)
            val rawResults = postalLookupRepository.searchAddress(
                query = searchQuery,
                countryCode = country.isoCode,
                lang = lang
            )

            // Smart filter: only keep suggestions whose state/city aligns with what the user
            // has already entered. This is a client-side post-filter on top of the API call.
            val filteredResults = if (stateVal.state.isNotBlank() || stateVal.city.isNotBlank()) {
                // A field matches when either string contains the other, ignoring case, or when
                // the suggestion's formatted text contains the typed value. Example: typed city
                // "Taipei" matches suggestion city "Taipei City". A blank suggestion state or city
                // always matches, because any string contains "".
                rawResults.filter { suggestion ->
                    val stateMatch = stateVal.state.isBlank() ||
                            suggestion.state.contains(stateVal.state, ignoreCase = true) ||
                            stateVal.state.contains(suggestion.state, ignoreCase = true) ||
                            suggestion.formatted.contains(stateVal.state, ignoreCase = true)
                    val cityMatch = stateVal.city.isBlank() ||
                            suggestion.city.contains(stateVal.city, ignoreCase = true) ||
                            stateVal.city.contains(suggestion.city, ignoreCase = true) ||
                            suggestion.formatted.contains(stateVal.city, ignoreCase = true)
                    stateMatch && cityMatch
                }
            } else {
                rawResults
            }

            _uiState.value = _uiState.value.copy(
                addressSuggestions = filteredResults,
                isSearchingAddress = false
            )
        }
    }

    /** ISO 639-1 language code for a given ISO 3166-1 country code */
    private fun langForIso(isoCode: String): String = when (isoCode) {
        "tw", "hk", "mo", "cn" -> "zh"
        "jp" -> "ja"
        "kr" -> "ko"
        "de" -> "de"
        "fr" -> "fr"
        "es" -> "es"
        "it" -> "it"
        "br", "pt" -> "pt"
        else -> "en"
    }

    /**
     * Called when the user selects an address autocomplete suggestion.
     * Stores the suggestion's road as the address and fills city, state and postcode
     * from the suggestion where it carries them.
     */
    fun applyAddressSuggestion(suggestion: AddressSuggestion) {
        applySuggestion(suggestion, useFullFormatted = false)
    }

    /**
     * "Use full entry" path: stores [AddressSuggestion.formatted] cut before its city or
     * postcode, which are covered by the dedicated fields.
     */
    fun applyAddressSuggestionFull(suggestion: AddressSuggestion) {
        applySuggestion(suggestion, useFullFormatted = true)
    }

    /**
     * A non-blank suggestion field wins over the current value; a blank one keeps it. An auto-fill
     * flag is set when the value actually changed, and stays set if it already was. The postcode
     * is cleaned for the current shipping country; with none, only digits are kept, up to 10.
     */
    private fun applySuggestion(suggestion: AddressSuggestion, useFullFormatted: Boolean) {
        val state = _uiState.value
        val streetValue = if (useFullFormatted) extractAddressPortion(suggestion) else suggestion.road
        val newCity = suggestion.city.takeIf { it.isNotBlank() } ?: state.city
        val newState = suggestion.state.takeIf { it.isNotBlank() } ?: state.state
        val newPostal = suggestion.postcode.takeIf { it.isNotBlank() }?.let {
            cleanPostalInput(it, state.shippingCountry?.isoCode)
        } ?: state.postalCode
        _uiState.value = state.copy(
            address = streetValue.ifBlank { suggestion.road },
            city = newCity,
            state = newState,
            postalCode = newPostal,
            cityAutoFilled = newCity != state.city || state.cityAutoFilled,
            stateAutoFilled = newState != state.state || state.stateAutoFilled,
            addressSuggestions = emptyList(),
            addressError = null,
            cityError = null,
            postalError = null
        )
    }

    /**
     * Cut the suggestion's [AddressSuggestion.formatted] string before the first
     * occurrence of its city or postcode, leaving the street portion of the address.
     */
    private fun extractAddressPortion(suggestion: AddressSuggestion): String {
        // Example: formatted "12 Main St, Springfield, IL 62704, United States" with city
        // "Springfield" is cut to "12 Main St, ". The postcode "62704" no longer occurs, so no
        // further cut happens, and trimming gives "12 Main St". Matching is case-sensitive. A
        // token found at index 0 causes no cut, because cutting there would leave nothing.
        var s = suggestion.formatted
        // Chop at the city, then at the postcode, whenever it appears after the start.
        listOf(suggestion.city.takeIf { it.isNotBlank() }, suggestion.postcode.takeIf { it.isNotBlank() })
            .filterNotNull()
            .forEach { token ->
                val idx = s.indexOf(token)
                if (idx > 0) s = s.substring(0, idx)
            }
        // The trailing separators removed are comma, space and the CJK enumeration comma.
        return s.trim().trimEnd(',', ' ', '、')
    }

    /**
     * Called when the user dismisses suggestions (e.g. empties the field or closes the dropdown).
     */
    fun clearAddressSuggestions() {
        _uiState.value = _uiState.value.copy(addressSuggestions = emptyList())
    }

    /**
     * Once typed by hand, the city survives postcode and country changes, and a lookup overwrites
     * it only if it becomes blank.
     */
    fun updateCity(city: String) {
        _uiState.value = _uiState.value.copy(
            city = city,
            // User-typed value — no longer treated as auto-filled.
            cityAutoFilled = false,
            cityError = null
        )
    }

    fun updateState(state: String) {
        _uiState.value = _uiState.value.copy(
            state = state,
            // User-typed value — clear the auto-fill flag so it survives future postal-code
            // edits in the same country. Postcode-only edits preserve user-typed state.
            stateAutoFilled = false
        )
    }

    fun updateFloorApt(floorApt: String) {
        _uiState.value = _uiState.value.copy(floorApt = sanitizeFloorApt(floorApt))
    }

    /**
     * Normalize the Floor/Apt field to a single `<digits><letter>` token (e.g. `21F`, `3B`).
     * Rules:
     *   - 樓 is replaced with F.
     *   - The letter is uppercased and only accepted after at least one digit.
     *   - Digits after the letter, a second letter and all other characters are discarded.
     */
    private fun sanitizeFloorApt(raw: String): String {
        // Examples: "21樓" gives "21F", "3b-2" gives "3B", "12 f 5" gives "12F", and "B3" gives "3"
        // because a letter before any digit is skipped. 樓 is replaced before the loop, so it
        // counts as the letter.
        val withF = raw.replace('樓', 'F')
        val sb = StringBuilder(withF.length)
        var hasLetter = false
        for (ch in withF) {
            when {
                ch.isDigit() -> if (!hasLetter) sb.append(ch)
                // Char.isLetter accepts non-Latin letters too, so a CJK character after the digits
                // is kept as the single letter.
                ch.isLetter() && !hasLetter && sb.isNotEmpty() -> {
                    sb.append(ch.uppercaseChar())
                    hasLetter = true
                }
                // Skip any other character (separators, punctuation, second letter, leading letter).
            }
        }
        return sb.toString()
    }

    /**
     * Auto-filled city/state are cleared before triggerCityLookup runs, so the lookup sees them
     * blank and may refill them.
     */
    fun updatePostalCode(postalCode: String) {
        val state = _uiState.value
        val cleaned = cleanPostalInput(postalCode, state.shippingCountry?.isoCode)
        _uiState.value = state.copy(
            postalCode = cleaned,
            // Only clear auto-filled fields; preserve user-typed city/state when postcode is edited.
            city = if (state.cityAutoFilled) "" else state.city,
            state = if (state.stateAutoFilled) "" else state.state,
            cityAutoFilled = false,
            stateAutoFilled = false,
            postalError = null,
        )
        triggerCityLookup()
    }

    /**
     * Cleans postal code input based on country format.
     * Handles special cases like Canada/UK alphanumeric postcodes (auto-uppercase) and digit-only countries.
     */
    private fun cleanPostalInput(raw: String, isoCode: String?): String {
        // The ISO code is lowercased first; a null code takes the digits-only branch. Examples: gb
        // "sw1a 2aa" becomes "SW1A2AA", us "62704-1234" becomes "627041234", and pt "1000-001"
        // becomes "1000001". Separators are added back only by formatPostalForDisplay.
        return when (isoCode?.lowercase()) {
            "ca" -> raw.filter { it.isLetterOrDigit() }.uppercase().take(10) // A1A 1A1
            "gb" -> raw.filter { it.isLetterOrDigit() }.uppercase().take(10) // SW1A 2AA
            "nl" -> raw.filter { it.isLetterOrDigit() }.uppercase().take(10) // 1234 AB
            "tw" -> raw.filter { it.isDigit() }.take(6) // Taiwan up to 6 digits
            "us" -> raw.filter { it.isDigit() }.take(9) // US 5 or 9 digits after cleaning
            "pt" -> raw.filter { it.isDigit() }.take(7) // Portugal 7 digits after cleaning
            else -> raw.filter { it.isDigit() }.take(10)
        }
    }

    /**
     * Returns the formatted postal code for the current country.
     */
    fun getFormattedPostalCode(): String {
        val state = _uiState.value
        return formatPostalForDisplay(state.postalCode, state.shippingCountry?.isoCode)
    }

    /**
     * Called when the user manually selects a shipping country from the dropdown.
     */
    fun selectShippingCountry(country: PhoneCountry) {
        // The postcode is re-cleaned for the new country. For example, switching from gb to tw
        // turns "SW1A2AA" into "12". Zone and shipping cost always follow the selected country.
        val state = _uiState.value
        val cleanedPostal = cleanPostalInput(state.postalCode, country.isoCode)
        _uiState.value = state.copy(
            shippingCountry = country,
            selectedZone = country.zone,
            shippingCost = ShippingCosts.getCost(country.zone),
            postalCode = cleanedPostal,
            // Drop auto-filled city/state from the previous country. User-typed values are
            // preserved.
            city = if (state.cityAutoFilled) "" else state.city,
            state = if (state.stateAutoFilled) "" else state.state,
            cityAutoFilled = false,
            stateAutoFilled = false,
            countryError = null,
            addressSuggestions = emptyList() // Reset address suggestions on country change
        )
        // Fire city lookup with debounce
        triggerCityLookup()
    }

    private fun triggerCityLookup() {
        // Cancelling the previous job means only the last edit within 500 ms reaches the
        // repository, and a postcode cut short or a country without lookup drops the pending one.
        postalLookupJob?.cancel()
        val state = _uiState.value
        val country = state.shippingCountry ?: return
        val rawPostal = state.postalCode.trim()

        // Immediately reset loading when postal is too short
        if (rawPostal.length < 3) {
            _uiState.value = state.copy(isLoadingPostal = false)
            return
        }

        // Skip countries without postal-code lookup support
        if (!country.postalSupported) {
            _uiState.value = state.copy(isLoadingPostal = false)
            return
        }

        // Format the postal code for API matching
        val formattedPostal = formatPostalForDisplay(rawPostal, country.isoCode)

        postalLookupJob = viewModelScope.launch {
            delay(500) // 500ms debounce
            _uiState.value = _uiState.value.copy(isLoadingPostal = true)

            val lang = langForIso(country.isoCode)
            val result = postalLookupRepository.lookup(
                countryCode = country.isoCode,
                postalCode = formattedPostal,
                lang = lang,
            )
            // The state is re-read after the network call, so city/state typed during the lookup
            // count as user input and are kept. cityAutoFilled becomes true whenever the city is
            // filled, even with a blank result. stateAutoFilled becomes true only for a non-blank
            // result state.
            val currentState = _uiState.value
            if (result != null) {
                // Preserve any data the user has explicitly typed. Only fill fields that are
                // currently empty OR were previously auto-filled (safe to overwrite).
                val canFillCity = currentState.city.isBlank() || currentState.cityAutoFilled
                val canFillState = currentState.state.isBlank() || currentState.stateAutoFilled
                _uiState.value = currentState.copy(
                    city = if (canFillCity) result.city else currentState.city,
                    state = if (canFillState) result.state else currentState.state,
                    cityAutoFilled = if (canFillCity) true else currentState.cityAutoFilled,
                    stateAutoFilled = if (canFillState && result.state.isNotBlank()) true
                                     else currentState.stateAutoFilled,
                    isLoadingPostal = false,
                    cityError = if (canFillCity) null else currentState.cityError,
                )
            } else {
                _uiState.value = _uiState.value.copy(isLoadingPostal = false)
            }
        }
    }

    /**
     * Returns the full phone number string with dial code prefix, or an empty string
     * when no digits were entered.
     */
    fun getDisplayPhone(): String {
        // Returns an empty string when there are no digits; otherwise the dial code, a space and
        // the formatted digits.
        val state = _uiState.value
        val phoneDigits = state.customerPhone.filter { it.isDigit() }
        if (phoneDigits.isEmpty()) return ""
        return "${state.phoneCountry.dialCode} ${state.phoneCountry.formatFullPhone(phoneDigits)}"
    }

    /**
     * Returns the full formatted shipping address for display.
     */
    fun getDisplayAddress(): String {
        return buildFullAddress()
    }

    /**
     * Single source of truth for the composed shipping address: every available field is
     * joined with `", "` after blanks are dropped. Used for both the on-screen address
     * preview and the order record.
     */
    private fun buildFullAddress(): String {
        // Example: address "12 Main St", floorApt "3F", city "Springfield", blank state, postcode
        // "62704" and country "United States" give "12 Main St, 3F, Springfield, 62704, United
        // States". The parts come in the same order prefillFromCustomer reads positionally: street
        // first, postcode second-to-last, country last.
        val state = _uiState.value
        val cityStatePart = listOf(state.city, state.state)
            .filter { it.isNotBlank() }
            .joinToString(", ")
        return listOf(
            state.address,
            state.floorApt,
            cityStatePart,
            getFormattedPostalCode(),
            state.shippingCountry?.name.orEmpty(),
        ).filter { it.isNotBlank() }.joinToString(", ")
    }

    fun updateShippingZone(zone: ShippingZone) {
        _uiState.value = _uiState.value.copy(
            selectedZone = zone,
            shippingCost = ShippingCosts.getCost(zone)
        )
    }

    /**
     * Example: subtotal 1000 + shipping 200 − discount 300 gives 900. The result is floored at 0
     * when the discount exceeds the sum.
     */
    val totalAmount: Double get() {
        return (subtotal + _uiState.value.shippingCost - discountAmount).coerceAtLeast(0.0)
    }

    val subtotal: Double get() = _uiState.value.artworks.sumOf { it.price }

    /**
     * The discount is recalculated from the current subtotal on every call. Removing artworks
     * changes it, but the coupon is not re-validated here.
     */
    val discountAmount: Double get() {
        val coupon = _uiState.value.appliedCoupon ?: return 0.0
        return coupon.calculateDiscount(subtotal)
    }

    /** Currency of the first artwork (assumed same currency across the cart), "TWD" if none. */
    val displayCurrency: String get() = _uiState.value.artworks.firstOrNull()?.currency ?: "TWD"

    fun updateCouponCode(code: String) {
        _uiState.value = _uiState.value.copy(couponCode = code.uppercase(), couponError = null)
    }

    /**
     * A blank code is rejected without a request. Validity is judged against the subtotal at the
     * moment the response arrives.
     */
    fun applyCoupon() {
        val code = _uiState.value.couponCode.trim()
        if (code.isBlank()) {
            _uiState.value = _uiState.value.copy(couponError = "Enter a code")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isCouponLoading = true, couponError = null)
            couponRepository.getCouponByCode(code)
                .onSuccess { coupon ->
                    if (coupon == null) {
                        _uiState.value = _uiState.value.copy(
                            isCouponLoading = false,
                            couponError = "Coupon not found"
                        )
                        return@onSuccess
                    }
                    val subtotal = _uiState.value.artworks.sumOf { it.price }
                    if (!coupon.isValid(subtotal)) {
                        // Reasons are checked in order: inactive, then usage limit (maxUses 0
                        // means no limit), then minimum purchase. The minimum is shown truncated,
                        // so 1500.5 reads "1500".
                        val reason = when {
                            !coupon.isActive -> "Coupon is inactive"
                            coupon.maxUses > 0 && coupon.currentUses >= coupon.maxUses -> "Coupon has reached its usage limit"
                            coupon.minPurchase > 0 && subtotal < coupon.minPurchase ->
                                "Minimum purchase of ${coupon.minPurchase.toInt()} required"
                            else -> "Coupon is not valid"
                        }
                        _uiState.value = _uiState.value.copy(
                            isCouponLoading = false,
                            couponError = reason
                        )
                    } else {
                        // A valid coupon has been applied.
                        _uiState.value = _uiState.value.copy(
                            isCouponLoading = false,
                            couponError = null,
                            appliedCoupon = coupon
                        )
                    }
                }
                .onFailure {
                    _uiState.value = _uiState.value.copy(
                        isCouponLoading = false,
                        couponError = "Failed to validate coupon"
                    )
                }
        }
    }

    fun removeCoupon() {
        // Also clears the typed code, so the field is emptied along with the coupon.
        _uiState.value = _uiState.value.copy(couponCode = "", appliedCoupon = null, couponError = null)
    }

    /**
     * Every check runs, so all field errors appear together. All error fields are written in one
     * copy based on the initial snapshot, so fields that pass have their errors cleared.
     * State/region and floor/apt are not required.
     */
    fun validateAndProceed(): Boolean {
        val state = _uiState.value
        var isValid = true
        var nameError: String? = null
        var emailError: String? = null
        var phoneError: String? = null
        var addressError: String? = null
        var cityError: String? = null
        var postalError: String? = null
        var countryError: String? = null

        // Validate name
        if (state.customerName.isBlank()) {
            nameError = "Name is required"
            isValid = false
        }

        // Validate email with strict format checking
        emailError = validateEmail(state.customerEmail)
        if (emailError != null) {
            isValid = false
        }

        // Validate phone number
        phoneError = validatePhone(state.customerPhone)
        if (phoneError != null) {
            isValid = false
        }

        // Validate shipping country (required)
        if (state.shippingCountry == null) {
            countryError = "Country is required"
            isValid = false
        }

        // Validate postal code (required + format per country)
        if (state.postalCode.isBlank()) {
            postalError = "Postal code is required"
            isValid = false
        } else {
            // Only the digit count is checked, and only for tw, pt and us. Any other country just
            // needs a non-blank postcode.
            val digits = state.postalCode.filter { it.isDigit() }
            // Country-specific format validation
            postalError = when (state.shippingCountry?.isoCode) {
                "tw" -> if (digits.length != 3 && digits.length != 5 && digits.length != 6) {
                    "Taiwan postal code must be 3, 5 or 6 digits"
                } else null
                "pt" -> if (digits.length != 7) {
                    "Portuguese postal code must be 7 digits (NNNN-NNN)"
                } else null
                "us" -> if (digits.length != 5 && digits.length != 9) {
                    "US ZIP must be 5 or 9 digits"
                } else null
                else -> null // no format check for other countries
            }
            if (postalError != null) isValid = false
        }

        // Validate city (required)
        if (state.city.isBlank()) {
            cityError = "City is required"
            isValid = false
        }

        // Validate street address (required)
        if (state.address.isBlank()) {
            addressError = "Address is required"
            isValid = false
        }

        _uiState.value = state.copy(
            nameError = nameError,
            emailError = emailError,
            phoneError = phoneError,
            addressError = addressError,
            cityError = cityError,
            postalError = postalError,
            countryError = countryError
        )

        return isValid && state.address.isNotBlank()
    }

    /**
     * Validates email with strict format checking including:
     * - Basic format validation (local@domain.tld)
     * - No consecutive dots, no leading dot or @
     * - Domain containing a dot and not ending with one
     */
    private fun validateEmail(email: String): String? {
        val trimmed = email.trim()

        // 1. Required check + length limit
        if (trimmed.isBlank()) return "Email is required"
        if (trimmed.length > 254) return "Email is too long"

        // 2. Reject consecutive dots.
        // 3. Reject a leading dot or a leading @.
        // Patterns.EMAIL_ADDRESS below enforces the remaining structure.
        if (trimmed.contains("..")) return "Invalid email format"
        if (trimmed.startsWith(".") || trimmed.startsWith("@")) return "Invalid email format"

        // 4. main RFC-ish pattern via Android's Patterns.EMAIL_ADDRESS
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(trimmed).matches()) {
            return "Invalid email format"
        }

        // 5. Local part length (before @) max 64 chars
        val atIndex = trimmed.indexOf('@')
        // The pattern has already matched, so '@' is present. An index above 64 means the part
        // before it is 65 characters or longer.
        if (atIndex > 64) return "Email username is too long"

        // 6. Domain must contain a dot and must not end with one
        val domain = trimmed.substring(atIndex + 1)
        if (!domain.contains(".") || domain.endsWith(".")) return "Invalid email format"

        return null // Valid
    }

    /**
     * Validates phone number based on country-specific rules
     */
    private fun validatePhone(phone: String): String? {
        // The minimum and maximum exclude the mobile prefix. For example, phoneMinDigits 10 with a
        // one-character prefix needs 9 digits. The first-digit rule applies only to countries
        // without a mobile prefix.
        val trimmed = phone.trim()

        if (trimmed.isBlank()) return "Phone number is required"

        // Only allow digits, spaces, and hyphens
        if (!trimmed.matches(Regex("^[0-9\\s\\-]+$"))) {
            return "Phone can only contain digits, spaces, hyphens"
        }

        val digitsOnly = trimmed.filter { it.isDigit() }
        val country = _uiState.value.phoneCountry

        // Adjust min/max length based on mobile prefix
        val minDigitsRequired = country.phoneMinDigits - country.mobilePrefix.length
        val maxDigitsAllowed = country.phoneMaxDigits - country.mobilePrefix.length

        // Check minimum length
        if (digitsOnly.length < minDigitsRequired) {
            return "Phone number is too short for ${country.name} (need $minDigitsRequired digits)"
        }

        // Check maximum length
        if (digitsOnly.length > maxDigitsAllowed) {
            return "Phone number is too long for ${country.name} (max $maxDigitsAllowed digits)"
        }

        // Check mobile first digit rule (only for countries without a mobile prefix)
        if (country.mobilePrefix.isEmpty() && country.mobileFirstDigits.isNotEmpty()) {
            val firstDigit = digitsOnly.first()
            if (firstDigit !in country.mobileFirstDigits) {
                val validPrefixes = country.mobileFirstDigits.joinToString(" or ") { it.toString() }
                return "${country.name} mobile must start with $validPrefixes"
            }
        }

        return null // Valid
    }

    /**
     * Places the order. It:
     * 1. Re-checks that every artwork still exists and hasn't been sold
     * 2. Creates the order on the server
     * 3. Associates the email with favorites and, in cart mode, clears the cart
     * 4. Triggers order_placed notifications in the background
     * 5. Marks the order as placed
     */
    fun processPayment(stripePaymentId: String) {
        // A second call while an order is in progress returns without doing anything.
        if (_uiState.value.isProcessingPayment) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isProcessingPayment = true, errorMessage = null)

            val artworks = _uiState.value.artworks
            if (artworks.isEmpty()) {
                _uiState.value = _uiState.value.copy(
                    isProcessingPayment = false,
                    errorMessage = "No items to checkout."
                )
                return@launch
            }

            // 1. Validate all artworks still exist and haven't been sold, keeping the
            //    freshly loaded copies for the order.
            val latestArtworks = mutableListOf<Artwork>()
            for (artwork in artworks) {
                // Each artwork is re-fetched once, in order. A failed fetch is reported as "no
                // longer available", and the first problem stops the checkout before any order is
                // created.
                val latest = artworkRepository.getArtworkById(artwork.id).first().getOrNull()
                if (latest == null) {
                    _uiState.value = _uiState.value.copy(
                        isProcessingPayment = false,
                        errorMessage = "Artwork \"${artwork.title}\" is no longer available."
                    )
                    return@launch
                }
                if (latest.status == ArtworkStatus.SOLD) {
                    _uiState.value = _uiState.value.copy(
                        isProcessingPayment = false,
                        errorMessage = "Sorry, \"${latest.title}\" has just been sold."
                    )
                    return@launch
                }
                // These fresh copies, not the displayed ones, supply the order items, currency and
                // notification subtotal.
                latestArtworks.add(latest)
            }

            // 2. Snapshot the customer details and create the order.
            val state = _uiState.value
            val customerName = state.customerName.trim()
            val customerEmail = state.customerEmail.trim()
            val phoneDigits = state.customerPhone.filter { it.isDigit() }
            val customerPhone = "${state.phoneCountry.dialCode} ${state.phoneCountry.formatFullPhone(phoneDigits)}"
            val shippingAddress = getDisplayAddress()
            // Never empty here: the list was checked non-empty, and every artwork was either added
            // or caused a return.
            val currency = latestArtworks.first().currency
            // On failure, error.message is read as a server error code and mapped by
            // friendlyOrderError.
            orderRepository.createOrder(
                OrderInput(
                    customerName = customerName,
                    customerEmail = customerEmail,
                    customerPhone = customerPhone,
                    items = latestArtworks.map { OrderItem(artworkId = it.id) },
                    shippingCost = state.shippingCost,
                    currency = currency,
                    shippingZone = state.selectedZone.name.lowercase(),
                    address = shippingAddress,
                    line1 = state.address,
                    line2 = state.floorApt,
                    city = state.city,
                    state = state.state,
                    postalCode = getFormattedPostalCode(),
                    country = state.shippingCountry?.name.orEmpty(),
                    countryIso = state.shippingCountry?.isoCode.orEmpty(),
                    couponCode = state.appliedCoupon?.code,
                    stripePaymentId = stripePaymentId,
                )
            ).fold(
                onSuccess = { resp ->
                    // Fall back to a client-generated id when the server returns none.
                    val orderId = resp.order_id ?: UUID.randomUUID().toString()
                    val total = resp.total

                    // 3. Associate the email with favorites and remove from cart
                    favoritesDataStore.associateEmail(customerEmail)
                    if (isCartMode) {
                        // Only cart checkouts clear the cart; buying a single artwork leaves the
                        // cart unchanged.
                        cartDataStore.clearCart()
                    }

                    // 4. Trigger order_placed notifications.
                    val current = _uiState.value
                    val orderItems = latestArtworks.map { artwork ->
                        OrderItemPayload(
                            title = artwork.title,
                            titleZh = artwork.titleZh.takeIf { it.isNotBlank() },
                            price = artwork.price,
                            imageUrl = artwork.imageUrl.takeIf { it.isNotBlank() },
                        )
                    }
                    val appliedCoupon = current.appliedCoupon
                    val orderSubtotal = latestArtworks.sumOf { it.price }
                    val orderDiscount = appliedCoupon?.let { it.calculateDiscount(orderSubtotal) } ?: 0.0
                    val payload = OrderNotificationPayload(
                        orderId = orderId,
                        customerName = customerName,
                        customerEmail = customerEmail,
                        customerPhone = customerPhone,
                        shippingAddress = shippingAddress,
                        line1 = current.address,
                        line2 = current.floorApt,
                        city = current.city,
                        state = current.state,
                        postalCode = getFormattedPostalCode(),
                        country = current.shippingCountry?.name.orEmpty(),
                        countryIso = current.shippingCountry?.isoCode.orEmpty(),
                        items = orderItems,
                        subtotal = orderSubtotal,
                        shippingCost = state.shippingCost,
                        discountAmount = orderDiscount,
                        totalAmount = total,
                        currency = currency,
                        couponCode = appliedCoupon?.code,
                        language = currentLanguageCode(),
                        paymentMethod = "bank_transfer"
                    )
                    // Sent in its own coroutine so notifications never block the customer.
                    viewModelScope.launch {
                        // Runs in viewModelScope, so it is cancelled if the ViewModel is cleared
                        // first. Its outcome never changes isOrderPlaced.
                        orderNotificationRepository.notifyOrderPlaced(payload)
                    }

                    // 5. Update UI
                    _uiState.value = _uiState.value.copy(
                        isProcessingPayment = false,
                        isOrderPlaced = true,
                        orderId = orderId
                    )
                },
                onFailure = { error ->
                    _uiState.value = _uiState.value.copy(
                        isProcessingPayment = false,
                        errorMessage = friendlyOrderError(error.message)
                    )
                }
            )
        }
    }

    /**
     * Translate the server's error code into the user-facing message that will land in
     * `errorMessage`. Unknown codes fall through to the generic checkout-failed message.
     */
    private fun friendlyOrderError(code: String?): String {
        // A null or unknown code gives the generic failure message.
        return when (code) {
            "artwork_already_sold" -> "One of the artworks has just been sold. Please refresh and try again."
            "coupon_not_found", "coupon_inactive", "coupon_not_yet_valid", "coupon_expired" ->
                "Coupon code is no longer valid."
            "coupon_exhausted" -> "Coupon has reached its usage limit."
            "coupon_min_purchase_not_met" -> "Coupon minimum purchase not met."
            "missing_customer_email" -> "Email is required."
            "currency_mismatch" -> "Mixed-currency cart. Please contact support."
            "empty_cart" -> "Cart is empty."
            "artwork_unavailable" -> "One of the artworks has just been sold. Please refresh and try again."
            else -> "Failed to process payment. Please try again."
        }
    }

    /**
     * Places the order with the fixed payment id "BANK_TRANSFER".
     */
    fun simulatePaymentSuccess() { processPayment("BANK_TRANSFER") }

    /**
     * Re-runs the full load. Only the loading fields and artworks are replaced, so the form input
     * is kept.
     */
    fun retry() { loadArtworks() }

    /**
     * Reload cart artworks without resetting the full checkout form.
     */
    fun refreshCart() {
        // Does nothing in single-artwork mode. An empty cart sets isCartEmpty but keeps the
        // current artworks; a failed load also keeps them.
        if (!isCartMode) return
        viewModelScope.launch {
            val ids = cartDataStore.getCartIds().first()
            if (ids.isEmpty()) {
                _uiState.value = _uiState.value.copy(isCartEmpty = true)
                return@launch
            }
            artworkRepository.getArtworksByIds(ids).first().fold(
                onSuccess = { artworks ->
                    _uiState.value = _uiState.value.copy(artworks = artworks)
                },
                onFailure = { /* keep existing list if refresh fails */ }
            )
        }
    }

    /** Remove a single artwork from the checkout list and update the cart DataStore. */
    fun removeArtwork(artworkId: String) {
        // The parameter shadows the artworkId property; isCartMode still reads the property. The
        // DataStore is updated only in cart mode, but the local list always is.
        viewModelScope.launch {
            if (isCartMode) {
                cartDataStore.removeFromCart(artworkId)
            }
            val updated = _uiState.value.artworks.filterNot { it.id == artworkId }
            _uiState.value = _uiState.value.copy(
                artworks = updated,
                isCartEmpty = updated.isEmpty()
            )
        }
    }
}
