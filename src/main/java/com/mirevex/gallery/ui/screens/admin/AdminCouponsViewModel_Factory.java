/*
 * Builds an AdminCouponsViewModel from a CouponRepository: get() resolves the single provider and
 * passes the result to newInstance, which calls the constructor.
 */
package com.mirevex.gallery.ui.screens.admin;

import com.mirevex.gallery.data.repository.CouponRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminCouponsViewModel_Factory implements Factory<AdminCouponsViewModel> {
  private final Provider<CouponRepository> couponRepositoryProvider;

  public AdminCouponsViewModel_Factory(Provider<CouponRepository> couponRepositoryProvider) {
    this.couponRepositoryProvider = couponRepositoryProvider;
  }

  @Override
  public AdminCouponsViewModel get() {
    // Returns a new ViewModel on each call; the factory caches neither the repository nor the
    // result.
    return newInstance(couponRepositoryProvider.get());
  }

  public static AdminCouponsViewModel_Factory create(
      Provider<CouponRepository> couponRepositoryProvider) {
    return new AdminCouponsViewModel_Factory(couponRepositoryProvider);
  }

  /**
   * Direct construction path for a caller that already holds a CouponRepository.
   */
  public static AdminCouponsViewModel newInstance(CouponRepository couponRepository) {
    return new AdminCouponsViewModel(couponRepository);
  }
}
