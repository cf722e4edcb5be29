package com.mirevex.gallery.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirevex.gallery.data.model.Customer
import com.mirevex.gallery.data.repository.CustomerRepository
import com.mirevex.gallery.data.repository.SaleRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class AdminCustomersViewModel @Inject constructor(
    private val customerRepository: CustomerRepository,
    private val saleRepository: SaleRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AdminCustomersUiState())
    val uiState: StateFlow<AdminCustomersUiState> = _uiState.asStateFlow()

    private var salesJob: Job? = null

    init {
        loadCustomers()
    }

    fun loadCustomers() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            customerRepository.getAllCustomers().first()
                .onSuccess { customers ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        customers = customers,
                        filteredCustomers = filter(customers, _uiState.value.searchQuery)
                    )
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = e.message ?: "Failed to load customers"
                    )
                }
        }
    }

    fun setSearchQuery(query: String) {
        _uiState.value = _uiState.value.copy(
            searchQuery = query,
            filteredCustomers = filter(_uiState.value.customers, query)
        )
    }

    /** Matches name, e-mail or phone, ignoring case; a blank query keeps everyone. */
    private fun filter(customers: List<Customer>, query: String): List<Customer> {
        val q = query.trim()
        if (q.isBlank()) return customers
        return customers.filter {
            it.name.contains(q, ignoreCase = true) ||
                it.email.contains(q, ignoreCase = true) ||
                it.phone.contains(q, ignoreCase = true)
        }
    }

    /**
     * Selecting a customer loads their sales by e-mail; null closes the detail and drops them.
     */
    fun selectCustomer(customer: Customer?) {
        salesJob?.cancel()
        _uiState.value = _uiState.value.copy(
            selectedCustomer = customer,
            selectedCustomerSales = emptyList(),
            loadingSales = customer != null
        )
        if (customer == null) return
        salesJob = viewModelScope.launch {
            val sales = saleRepository.getSalesByEmail(customer.email)
            _uiState.value = _uiState.value.copy(
                selectedCustomerSales = sales.getOrDefault(emptyList()),
                loadingSales = false,
                error = sales.exceptionOrNull()?.let { it.message ?: "Failed to load sales" }
            )
        }
    }

    fun updateCustomerNotes(customerId: String, notes: String) {
        viewModelScope.launch {
            customerRepository.updateCustomerNotes(customerId, notes)
                .onSuccess {
                    val update = { c: Customer -> if (c.id == customerId) c.copy(notes = notes) else c }
                    val state = _uiState.value
                    _uiState.value = state.copy(
                        customers = state.customers.map(update),
                        filteredCustomers = state.filteredCustomers.map(update),
                        selectedCustomer = state.selectedCustomer?.let(update),
                        successMessage = "Notes saved"
                    )
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(error = e.message ?: "Failed to save notes")
                }
        }
    }

    fun clearMessages() {
        _uiState.value = _uiState.value.copy(error = null, successMessage = null)
    }
}
