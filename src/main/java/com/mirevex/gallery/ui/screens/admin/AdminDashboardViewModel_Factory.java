/*
 * Builds an AdminDashboardViewModel from four dependencies: ArtworkRepository, SaleRepository,
 * AuthRepository and a SalesViewedDataStore. The static create() and the constructor only capture
 * the four providers. get() resolves them in declaration order and hands the values to
 * newInstance, which invokes the constructor. Because no result is cached here, every get() call
 * produces a separate ViewModel.
 */
package com.mirevex.gallery.ui.screens.admin;

import com.mirevex.gallery.data.local.SalesViewedDataStore;
import com.mirevex.gallery.data.repository.ArtworkRepository;
import com.mirevex.gallery.data.repository.AuthRepository;
import com.mirevex.gallery.data.repository.SaleRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminDashboardViewModel_Factory implements Factory<AdminDashboardViewModel> {
  /**
   * All four provider fields are final, assigned once in the constructor and read only by get().
   */
  private final Provider<ArtworkRepository> artworkRepositoryProvider;

  private final Provider<SaleRepository> saleRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SalesViewedDataStore> salesViewedDataStoreProvider;

  public AdminDashboardViewModel_Factory(Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<SaleRepository> saleRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SalesViewedDataStore> salesViewedDataStoreProvider) {
    this.artworkRepositoryProvider = artworkRepositoryProvider;
    this.saleRepositoryProvider = saleRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.salesViewedDataStoreProvider = salesViewedDataStoreProvider;
  }

  @Override
  public AdminDashboardViewModel get() {
    // Arguments are positional: artwork, then sale, then auth, then SalesViewedDataStore. A
    // provider that throws aborts the call before the constructor runs.
    return newInstance(artworkRepositoryProvider.get(), saleRepositoryProvider.get(), authRepositoryProvider.get(), salesViewedDataStoreProvider.get());
  }

  public static AdminDashboardViewModel_Factory create(
      Provider<ArtworkRepository> artworkRepositoryProvider,
      Provider<SaleRepository> saleRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SalesViewedDataStore> salesViewedDataStoreProvider) {
    return new AdminDashboardViewModel_Factory(artworkRepositoryProvider, saleRepositoryProvider, authRepositoryProvider, salesViewedDataStoreProvider);
  }

  /**
   * Direct construction path for callers that already hold all four dependencies.
   */
  public static AdminDashboardViewModel newInstance(ArtworkRepository artworkRepository,
      SaleRepository saleRepository, AuthRepository authRepository,
      SalesViewedDataStore salesViewedDataStore) {
    return new AdminDashboardViewModel(artworkRepository, saleRepository, authRepository, salesViewedDataStore);
  }
}
