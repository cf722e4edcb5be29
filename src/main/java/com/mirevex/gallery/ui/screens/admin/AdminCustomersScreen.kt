package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mirevex.gallery.R
import com.mirevex.gallery.data.model.Customer
import com.mirevex.gallery.data.model.Sale
import com.mirevex.gallery.ui.components.formatPrice
import com.mirevex.gallery.ui.theme.GrayText
import com.mirevex.gallery.ui.theme.gold

/** Searchable customer list; a tap opens the customer's orders and notes in a bottom sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminCustomersScreen(
    navigateBack: () -> Unit,
    viewModel: AdminCustomersViewModel = hiltViewModel(),
) {
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val snackbarHostState = remember { SnackbarHostState() }
    LaunchedEffect(state.successMessage, state.error) {
        (state.successMessage ?: state.error)?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearMessages()
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.admin_customers)) },
                navigationIcon = { AdminCustomersBackButton(navigateBack)() },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            OutlinedTextField(
                value = state.searchQuery,
                onValueChange = { viewModel.setSearchQuery(it) },
                placeholder = { Text(stringResource(R.string.search)) },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                trailingIcon = { AdminCustomersSearchClearButton(viewModel, uiState)() },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            )
            if (state.isLoading && state.customers.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = gold) }
            } else {
                val customers = state.filteredCustomers
                val itemContent = AdminCustomersItemContent(customers, viewModel)
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(
                        count = customers.size,
                        key = AdminCustomersKeyLambda({ (it as Customer).id }, customers),
                        contentType = AdminCustomersContentTypeLambda(AdminCustomersNullContentType, customers),
                    ) { index -> itemContent(this, index) }
                }
            }
        }
    }
    if (state.selectedCustomer != null) {
        ModalBottomSheet(onDismissRequest = { viewModel.selectCustomer(null) }, sheetState = sheetState) {
            with(AdminCustomersSheetContent(viewModel, uiState, scope, sheetState)) { invoke() }
        }
    }
}

@Composable
internal fun CustomerCard(customer: Customer, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(40.dp).background(MaterialTheme.colorScheme.surfaceVariant, CircleShape),
                contentAlignment = Alignment.Center,
            ) { CustomerInitials(customer) }
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(customer.name.ifEmpty { customer.email }, fontWeight = FontWeight.Bold)
                Text(customer.email, style = MaterialTheme.typography.bodySmall, color = GrayText)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(formatPrice(customer.totalSpent, "TWD"), color = gold)
                Text("× ${customer.totalPurchases}", style = MaterialTheme.typography.bodySmall, color = GrayText)
            }
        }
    }
}

/** The selected customer's contact details, orders and editable notes. */
@Composable
internal fun CustomerDetailContent(
    customer: Customer,
    sales: List<Sale>,
    loadingSales: Boolean,
    onSaveNotes: (String) -> Unit,
    onClose: () -> Unit,
) {
    var notes by remember(customer.id) { mutableStateOf(customer.notes.orEmpty()) }
    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(customer.name.ifEmpty { customer.email }, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
            IconButton(onClick = onClose) { Icon(Icons.Default.Close, contentDescription = stringResource(R.string.close)) }
        }
        listOf(customer.email, customer.phone, customer.shippingAddress).filter { it.isNotBlank() }.forEach {
            Text(it, color = GrayText)
        }
        Text("${stringResource(R.string.admin_total_sales)}: ${customer.totalPurchases} · ${formatPrice(customer.totalSpent, "TWD")}")
        HorizontalDivider()
        Text(stringResource(R.string.admin_sales), fontWeight = FontWeight.Bold)
        if (loadingSales) {
            CircularProgressIndicator(color = gold)
        } else {
            sales.forEach { sale ->
                Row {
                    Text(
                        sale.artworkTitle ?: stringResource(R.string.shipping_artwork_fallback_title),
                        Modifier.weight(1f),
                    )
                    Text(formatPrice(sale.totalAmount, sale.currency), color = gold)
                }
                Text("${sale.createdAt.orEmpty().take(10)} · ${sale.status.name.lowercase()}", style = MaterialTheme.typography.bodySmall, color = GrayText)
            }
        }
        HorizontalDivider()
        OutlinedTextField(
            value = notes,
            onValueChange = { notes = it },
            label = { Text("Notes") },
            minLines = 3,
            modifier = Modifier.fillMaxWidth(),
        )
        Button(
            onClick = { onSaveNotes(notes) },
            colors = ButtonDefaults.buttonColors(containerColor = gold),
            modifier = Modifier.align(Alignment.End),
        ) { Text(stringResource(R.string.save)) }
    }
}
