package com.mirevex.gallery.ui.screens.checkout

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.mirevex.gallery.R
import com.mirevex.gallery.data.model.PhoneCountries
import com.mirevex.gallery.data.model.PhoneCountry
import com.mirevex.gallery.data.model.ShippingCosts
import com.mirevex.gallery.data.model.ShippingZone
import com.mirevex.gallery.ui.components.PhoneVisualTransformation
import com.mirevex.gallery.ui.components.PostalCodeVisualTransformation
import com.mirevex.gallery.ui.components.formatPrice

/** Checkout form; [artworkId] is blank in cart mode (the view model reads it from the route). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CheckoutScreen(
    artworkId: String,
    onBack: () -> Unit,
    onReview: () -> Unit,
    onGallery: () -> Unit,
    vm: CheckoutViewModel,
) {
    val uiStateHolder = vm.uiState.collectAsState()
    val s = uiStateHolder.value
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.checkout_title)) },
                navigationIcon = { CheckoutBackIconContent(onBack) },
                actions = { CheckoutAddMoreContent(onGallery) },
            )
        },
    ) { padding ->
        if (s.isLoading && s.artworks.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            return@Scaffold
        }
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (s.artworks.isEmpty() && s.errorMessage != null) {
                Text(s.errorMessage, color = MaterialTheme.colorScheme.error)
                TextButton(onClick = vm::retry) { Text(stringResource(R.string.retry)) }
                return@Column
            }
            s.artworks.forEach { artwork ->
                PriceLine(artwork.title, formatPrice(artwork.price, artwork.currency))
            }
            if (s.welcomeBackName != null) {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Row(modifier = Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.checkout_welcome_back), modifier = Modifier.weight(1f))
                        IconButton(onClick = vm::dismissWelcomeBack) {
                            Icon(Icons.Default.Close, contentDescription = stringResource(R.string.close))
                        }
                    }
                }
            }

            Text(stringResource(R.string.checkout_your_details), style = MaterialTheme.typography.titleMedium)
            FormField(s.customerName, vm::updateName, R.string.checkout_name, s.nameError, R.string.checkout_name_placeholder)
            FormField(
                s.customerEmail, vm::updateEmail, R.string.checkout_email, s.emailError, R.string.checkout_email_placeholder,
                keyboardType = KeyboardType.Email,
            )
            CountryPicker(R.string.checkout_phone, s.phoneCountry, null, { "${it.flag} ${it.dialCode}" }, vm::selectPhoneCountry)
            FormField(
                s.customerPhone, vm::updatePhone, R.string.checkout_phone_whatsapp, s.phoneError,
                placeholderText = s.phoneCountry.phonePlaceholder,
                prefix = s.phoneCountry.mobilePrefix,
                keyboardType = KeyboardType.Phone,
                visualTransformation = PhoneVisualTransformation(s.phoneCountry),
            )

            Text(stringResource(R.string.checkout_shipping_address_label), style = MaterialTheme.typography.titleMedium)
            CountryPicker(R.string.checkout_country, s.shippingCountry, s.countryError, { "${it.flag} ${it.name}" }, vm::selectShippingCountry)
            if (s.shippingCountry != null && !s.shippingCountry.postalSupported) {
                Text(stringResource(R.string.checkout_autofill_unavailable), style = MaterialTheme.typography.bodySmall)
            }
            FormField(
                s.postalCode, vm::updatePostalCode, R.string.address_postal_code, s.postalError,
                keyboardType = KeyboardType.Number,
                visualTransformation = PostalCodeVisualTransformation(s.shippingCountry?.isoCode),
                busy = s.isLoadingPostal,
            )
            FormField(s.city, vm::updateCity, R.string.address_city, s.cityError, autoFilled = s.cityAutoFilled)
            FormField(
                s.state, vm::updateState, R.string.address_state_optional, null, R.string.checkout_state_placeholder_tw,
                autoFilled = s.stateAutoFilled,
            )
            FormField(s.address, vm::updateAddress, R.string.address_full, s.addressError, busy = s.isSearchingAddress)
            if (s.addressSuggestions.isNotEmpty()) {
                Card(modifier = Modifier.fillMaxWidth()) {
                    s.addressSuggestions.forEach { suggestion ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                suggestion.formatted,
                                modifier = Modifier.weight(1f).clickable { vm.applyAddressSuggestion(suggestion) }.padding(12.dp),
                            )
                            TextButton(onClick = { vm.applyAddressSuggestionFull(suggestion) }) {
                                Text(stringResource(R.string.checkout_full))
                            }
                        }
                    }
                    TextButton(onClick = vm::clearAddressSuggestions) { Text(stringResource(R.string.close)) }
                }
            }
            FormField(s.floorApt, vm::updateFloorApt, R.string.address_floor_apt_optional, null, R.string.checkout_floor_placeholder)

            Text(stringResource(R.string.checkout_shipping), style = MaterialTheme.typography.titleMedium)
            ShippingZone.entries.forEach { zone ->
                val zoneName = stringResource(
                    when (zone) {
                        ShippingZone.TAIWAN -> R.string.shipping_taiwan
                        ShippingZone.ASIA -> R.string.shipping_asia
                        ShippingZone.WORLD -> R.string.shipping_world
                    }
                )
                val cost = ShippingCosts.getCost(zone)
                val costText = if (cost == 0.0) stringResource(R.string.checkout_shipping_free) else formatPrice(cost, vm.displayCurrency)
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { vm.updateShippingZone(zone) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(selected = s.selectedZone == zone, onClick = { vm.updateShippingZone(zone) })
                    Text(stringResource(R.string.checkout_zone_with_cost, zoneName, costText))
                }
            }

            Text(stringResource(R.string.checkout_coupon), style = MaterialTheme.typography.titleMedium)
            val coupon = s.appliedCoupon
            if (coupon != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "${stringResource(R.string.checkout_discount_applied)}: ${coupon.code}",
                        modifier = Modifier.weight(1f),
                    )
                    TextButton(onClick = vm::removeCoupon) { Text(stringResource(R.string.cart_remove)) }
                }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = s.couponCode,
                        onValueChange = vm::updateCouponCode,
                        placeholder = { Text(stringResource(R.string.checkout_coupon_enter_code)) },
                        isError = s.couponError != null,
                        supportingText = s.couponError?.let { { Text(it) } },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                    Button(onClick = vm::applyCoupon, enabled = !s.isCouponLoading) {
                        if (s.isCouponLoading) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                        else Text(stringResource(R.string.checkout_coupon_apply))
                    }
                }
            }

            Card(modifier = Modifier.fillMaxWidth()) { CheckoutSummaryCard(vm, s.artworks, uiStateHolder) }
            Text(stringResource(R.string.checkout_vat_note), style = MaterialTheme.typography.bodySmall)
            if (s.errorMessage != null) Text(s.errorMessage, color = MaterialTheme.colorScheme.error)
            Button(
                onClick = { if (vm.validateAndProceed()) onReview() },
                enabled = s.artworks.isNotEmpty(),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.checkout_review_order))
            }
        }
    }
}

@Composable
private fun FormField(
    value: String,
    onValueChange: (String) -> Unit,
    label: Int,
    error: String?,
    placeholder: Int? = null,
    placeholderText: String? = placeholder?.let { stringResource(it) },
    prefix: String = "",
    keyboardType: KeyboardType = KeyboardType.Text,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    busy: Boolean = false,
    autoFilled: Boolean = false,
) {
    val supporting = error ?: if (autoFilled && value.isNotBlank()) stringResource(R.string.checkout_auto_filled) else null
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(stringResource(label)) },
        placeholder = placeholderText?.let { { Text(it) } },
        prefix = if (prefix.isEmpty()) null else ({ Text(prefix) }),
        isError = error != null,
        supportingText = supporting?.let { { Text(it) } },
        trailingIcon = if (busy) ({ CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) }) else null,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = visualTransformation,
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CountryPicker(
    label: Int,
    selected: PhoneCountry?,
    error: String?,
    display: (PhoneCountry) -> String,
    onSelect: (PhoneCountry) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        OutlinedTextField(
            value = selected?.let(display).orEmpty(),
            onValueChange = {},
            readOnly = true,
            label = { Text(stringResource(label)) },
            placeholder = { Text(stringResource(R.string.checkout_country_placeholder)) },
            isError = error != null,
            supportingText = error?.let { { Text(it) } },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
        )
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            PhoneCountries.ALL.forEach { country ->
                DropdownMenuItem(
                    text = { Text(display(country)) },
                    onClick = {
                        onSelect(country)
                        expanded = false
                    },
                )
            }
        }
    }
}
