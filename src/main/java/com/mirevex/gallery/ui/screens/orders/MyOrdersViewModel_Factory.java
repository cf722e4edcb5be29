/*
 * Builds MyOrdersViewModel instances for Dagger from a sale repository provider and an OTP
 * repository provider. Each get call resolves both providers and hands the results to newInstance,
 * which calls the view model constructor. Every get therefore returns a new view model.
 */
package com.mirevex.gallery.ui.screens.orders;

import com.mirevex.gallery.data.repository.OtpRepository;
import com.mirevex.gallery.data.repository.SaleRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyOrdersViewModel_Factory implements Factory<MyOrdersViewModel> {
  private final Provider<SaleRepository> saleRepositoryProvider;

  private final Provider<OtpRepository> otpRepositoryProvider;

  public MyOrdersViewModel_Factory(Provider<SaleRepository> saleRepositoryProvider,
      Provider<OtpRepository> otpRepositoryProvider) {
    this.saleRepositoryProvider = saleRepositoryProvider;
    this.otpRepositoryProvider = otpRepositoryProvider;
  }

  @Override
  public MyOrdersViewModel get() {
    // The sale repository is resolved before the OTP repository, matching the constructor's
    // parameter order.
    return newInstance(saleRepositoryProvider.get(), otpRepositoryProvider.get());
  }

  public static MyOrdersViewModel_Factory create(Provider<SaleRepository> saleRepositoryProvider,
      Provider<OtpRepository> otpRepositoryProvider) {
    return new MyOrdersViewModel_Factory(saleRepositoryProvider, otpRepositoryProvider);
  }

  /**
   * Lets callers with both repositories in hand build the view model without a factory object.
   */
  public static MyOrdersViewModel newInstance(SaleRepository saleRepository,
      OtpRepository otpRepository) {
    return new MyOrdersViewModel(saleRepository, otpRepository);
  }
}
