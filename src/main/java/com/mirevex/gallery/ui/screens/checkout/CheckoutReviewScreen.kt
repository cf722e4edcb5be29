package com.mirevex.gallery.ui.screens.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.mirevex.gallery.R
import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.ui.components.formatPrice

/** Order review: the pieces, the customer's details, the summary, and placing the order by bank transfer. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CheckoutReviewScreen(
    vm: CheckoutViewModel,
    onBack: () -> Unit,
    onHome: () -> Unit,
) {
    val uiStateHolder = vm.uiState.collectAsState()
    val s = uiStateHolder.value
    var pendingRemoval by remember { mutableStateOf<Artwork?>(null) }
    LaunchedEffect(Unit) { vm.refreshCart() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.checkout_review_order)) },
                navigationIcon = { if (!s.isOrderPlaced) CheckoutBackIconContent(onBack) },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (s.isOrderPlaced) {
                Text(stringResource(R.string.checkout_pending_title), style = MaterialTheme.typography.headlineSmall)
                Text(stringResource(R.string.checkout_pending_message))
                s.orderId?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                Button(onClick = onHome, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.nav_gallery)) }
                return@Column
            }
            if (s.isCartEmpty || s.artworks.isEmpty()) {
                Text(stringResource(R.string.cart_empty))
                TextButton(onClick = onHome) { Text(stringResource(R.string.nav_gallery)) }
                return@Column
            }
            s.artworks.forEach { artwork ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    AsyncImage(
                        model = artwork.imageUrl,
                        contentDescription = artwork.title,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.size(56.dp).clip(RoundedCornerShape(6.dp)),
                    )
                    Column(modifier = Modifier.weight(1f)) {
                        Text(artwork.title, style = MaterialTheme.typography.titleSmall)
                        Text(formatPrice(artwork.price, artwork.currency), style = MaterialTheme.typography.bodySmall)
                    }
                    IconButton(onClick = { pendingRemoval = artwork }) {
                        Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.cart_remove))
                    }
                }
            }
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            stringResource(R.string.checkout_your_details),
                            style = MaterialTheme.typography.titleSmall,
                            modifier = Modifier.weight(1f),
                        )
                        TextButton(onClick = onBack) { Text(stringResource(R.string.checkout_edit)) }
                    }
                    Text(s.customerName)
                    Text(s.customerEmail)
                    Text(vm.getDisplayPhone())
                    Text(stringResource(R.string.checkout_shipping_address_label), style = MaterialTheme.typography.titleSmall)
                    Text(vm.getDisplayAddress())
                }
            }
            Card(modifier = Modifier.fillMaxWidth()) { CheckoutSummaryCard(vm, s.artworks, uiStateHolder) }
            if (s.errorMessage != null) Text(s.errorMessage, color = MaterialTheme.colorScheme.error)
            Button(
                onClick = vm::simulatePaymentSuccess,
                enabled = !s.isProcessingPayment,
                modifier = Modifier.fillMaxWidth(),
            ) {
                CheckoutButtonLabel(uiStateHolder)
            }
        }
    }

    pendingRemoval?.let { artwork ->
        AlertDialog(
            onDismissRequest = { pendingRemoval = null },
            title = { Text(stringResource(R.string.checkout_remove_dialog_title)) },
            text = { Text(artwork.title) },
            confirmButton = {
                TextButton(onClick = {
                    vm.removeArtwork(artwork.id)
                    pendingRemoval = null
                }) { Text(stringResource(R.string.confirm)) }
            },
            dismissButton = { TextButton(onClick = { pendingRemoval = null }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}
