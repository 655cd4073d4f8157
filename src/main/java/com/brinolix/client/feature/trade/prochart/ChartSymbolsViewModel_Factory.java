/*
 * Builds ChartSymbolsViewModel instances for the dependency graph. create stores one provider per
 * dependency, and each get call pulls a value from both providers and hands them to newInstance,
 * which calls the constructor.
 */
package com.brinolix.client.feature.trade.prochart;

import com.brinolix.client.core.data.repository.InstrumentRepository;
import com.brinolix.client.feature.trade.data.FavoritesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChartSymbolsViewModel_Factory implements Factory<ChartSymbolsViewModel> {
  private final Provider<FavoritesRepository> favoritesProvider;

  private final Provider<InstrumentRepository> instrumentsProvider;

  private ChartSymbolsViewModel_Factory(Provider<FavoritesRepository> favoritesProvider,
      Provider<InstrumentRepository> instrumentsProvider) {
    this.favoritesProvider = favoritesProvider;
    this.instrumentsProvider = instrumentsProvider;
  }

  @Override
  public ChartSymbolsViewModel get() {
    // Both providers are asked on every call, so each get returns a new view model. Whether the
    // two repositories are shared depends on how their own bindings are scoped, not on this
    // factory.
    return newInstance(favoritesProvider.get(), instrumentsProvider.get());
  }

  public static ChartSymbolsViewModel_Factory create(
      Provider<FavoritesRepository> favoritesProvider,
      Provider<InstrumentRepository> instrumentsProvider) {
    return new ChartSymbolsViewModel_Factory(favoritesProvider, instrumentsProvider);
  }

  public static ChartSymbolsViewModel newInstance(FavoritesRepository favorites,
      InstrumentRepository instruments) {
    return new ChartSymbolsViewModel(favorites, instruments);
  }
}
