/*
 * Builds an AdminCustomersViewModel from a CustomerRepository and a SaleRepository. create() and
 * the constructor just store the two providers. get() resolves both and forwards them to
 * newInstance, which runs the constructor, so each call yields a fresh ViewModel.
 */
package com.mirevex.gallery.ui.screens.admin;

import com.mirevex.gallery.data.repository.CustomerRepository;
import com.mirevex.gallery.data.repository.SaleRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminCustomersViewModel_Factory implements Factory<AdminCustomersViewModel> {
  private final Provider<CustomerRepository> customerRepositoryProvider;

  private final Provider<SaleRepository> saleRepositoryProvider;

  public AdminCustomersViewModel_Factory(Provider<CustomerRepository> customerRepositoryProvider,
      Provider<SaleRepository> saleRepositoryProvider) {
    this.customerRepositoryProvider = customerRepositoryProvider;
    this.saleRepositoryProvider = saleRepositoryProvider;
  }

  @Override
  public AdminCustomersViewModel get() {
    // The customer repository comes first and the sale repository second, matching newInstance's
    // parameters by position.
    return newInstance(customerRepositoryProvider.get(), saleRepositoryProvider.get());
  }

  public static AdminCustomersViewModel_Factory create(
      Provider<CustomerRepository> customerRepositoryProvider,
      Provider<SaleRepository> saleRepositoryProvider) {
    return new AdminCustomersViewModel_Factory(customerRepositoryProvider, saleRepositoryProvider);
  }

  /**
   * Skips the providers when both repositories are already in hand.
   */
  public static AdminCustomersViewModel newInstance(CustomerRepository customerRepository,
      SaleRepository saleRepository) {
    return new AdminCustomersViewModel(customerRepository, saleRepository);
  }
}
