package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mirevex.gallery.R
import com.mirevex.gallery.data.model.Coupon
import com.mirevex.gallery.data.model.DiscountType
import com.mirevex.gallery.data.model.getDiscountDisplay
import com.mirevex.gallery.data.model.isValid
import com.mirevex.gallery.ui.components.formatPrice
import com.mirevex.gallery.ui.theme.GrayText
import com.mirevex.gallery.ui.theme.gold

/** Coupon list with add, activate/deactivate and delete. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminCouponsScreen(
    navigateBack: () -> Unit,
    viewModel: AdminCouponsViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    LaunchedEffect(state.successMessage) {
        state.successMessage?.let { snackbarHostState.showSnackbar(it); viewModel.clearSuccessMessage() }
    }
    // While the add dialog is open its own text shows the error.
    LaunchedEffect(state.error, state.showAddDialog) {
        if (!state.showAddDialog) state.error?.let { snackbarHostState.showSnackbar(it); viewModel.clearError() }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.admin_coupons)) },
                navigationIcon = { AdminBackButton(navigateBack) },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { viewModel.showAddDialog() }, containerColor = gold) {
                Icon(Icons.Default.Add, contentDescription = "Add coupon")
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        if (state.isLoading && state.coupons.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = gold)
            }
        } else {
            LazyColumn(
                Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(state.coupons, key = { it.id }) { coupon ->
                    CouponRow(
                        coupon,
                        onToggle = { viewModel.toggleCouponActive(coupon) },
                        onDelete = { viewModel.askDelete(coupon.id) },
                    )
                }
            }
        }
    }
    if (state.showAddDialog) AddCouponDialog(state, viewModel)
    state.pendingDeleteCouponId?.let { id ->
        AlertDialog(
            onDismissRequest = { viewModel.dismissDeleteDialog() },
            title = { Text(stringResource(R.string.delete)) },
            text = { Text(state.coupons.find { it.id == id }?.code.orEmpty()) },
            confirmButton = {
                TextButton(onClick = { viewModel.confirmDelete() }) { Text(stringResource(R.string.confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.dismissDeleteDialog() }) { Text(stringResource(R.string.cancel)) }
            },
        )
    }
}

@Composable
private fun CouponRow(coupon: Coupon, onToggle: () -> Unit, onDelete: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(coupon.code, fontWeight = FontWeight.Bold, color = if (coupon.isValid(coupon.minPurchase)) gold else GrayText)
                if (coupon.description.isNotBlank()) Text(coupon.description, style = MaterialTheme.typography.bodySmall)
                val uses = if (coupon.maxUses > 0) "${coupon.currentUses}/${coupon.maxUses}" else "${coupon.currentUses}/∞"
                val min = if (coupon.minPurchase > 0) " · ≥ ${formatPrice(coupon.minPurchase, "TWD")}" else ""
                Text("${coupon.getDiscountDisplay()}$min · $uses", style = MaterialTheme.typography.bodySmall, color = GrayText)
            }
            Switch(
                checked = coupon.isActive,
                onCheckedChange = { onToggle() },
                modifier = Modifier.semantics { contentDescription = "Active ${coupon.code}" },
            )
            IconButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, contentDescription = "${stringResource(R.string.delete)} ${coupon.code}")
            }
        }
    }
}

@Composable
private fun AddCouponDialog(state: AdminCouponsUiState, viewModel: AdminCouponsViewModel) {
    val number = KeyboardOptions(keyboardType = KeyboardType.Decimal)
    AlertDialog(
        onDismissRequest = { viewModel.hideAddDialog() },
        title = { Text("Add coupon") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(state.newCode, { viewModel.updateNewCode(it) }, label = { Text("Code") }, singleLine = true)
                OutlinedTextField(state.newDescription, { viewModel.updateNewDescription(it) }, label = { Text("Description") })
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    DiscountType.entries.forEach { type ->
                        FilterChip(
                            selected = state.newDiscountType == type,
                            onClick = { viewModel.updateNewDiscountType(type) },
                            label = { Text(if (type == DiscountType.PERCENTAGE) "%" else "NT$") },
                        )
                    }
                }
                OutlinedTextField(state.newDiscountValue, { viewModel.updateNewDiscountValue(it) }, label = { Text("Discount value") }, singleLine = true, keyboardOptions = number)
                OutlinedTextField(state.newMinPurchase, { viewModel.updateNewMinPurchase(it) }, label = { Text("Minimum purchase") }, singleLine = true, keyboardOptions = number)
                OutlinedTextField(state.newMaxUses, { viewModel.updateNewMaxUses(it) }, label = { Text("Max uses (0 = unlimited)") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            TextButton(onClick = { viewModel.createCoupon() }, enabled = !state.isSaving) { Text(stringResource(R.string.save)) }
        },
        dismissButton = {
            TextButton(onClick = { viewModel.hideAddDialog() }) { Text(stringResource(R.string.cancel)) }
        },
    )
}
