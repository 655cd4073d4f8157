/*
 * Builds SymbolListViewModel from the instrument, favorites and session repositories. create holds
 * one provider for each, and get resolves all three and hands them to newInstance, which calls the
 * constructor.
 */
package com.brinolix.client.feature.trade.symbols;

import com.brinolix.client.core.data.repository.InstrumentRepository;
import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.feature.trade.data.FavoritesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SymbolListViewModel_Factory implements Factory<SymbolListViewModel> {
  private final Provider<InstrumentRepository> instrumentsProvider;

  private final Provider<FavoritesRepository> favoritesProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private SymbolListViewModel_Factory(Provider<InstrumentRepository> instrumentsProvider,
      Provider<FavoritesRepository> favoritesProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.instrumentsProvider = instrumentsProvider;
    this.favoritesProvider = favoritesProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public SymbolListViewModel get() {
    // Providers are queried on every call in constructor order, so each get yields a distinct view
    // model. Whether the repositories are shared follows their own bindings.
    return newInstance(instrumentsProvider.get(), favoritesProvider.get(), sessionRepositoryProvider.get());
  }

  public static SymbolListViewModel_Factory create(
      Provider<InstrumentRepository> instrumentsProvider,
      Provider<FavoritesRepository> favoritesProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new SymbolListViewModel_Factory(instrumentsProvider, favoritesProvider, sessionRepositoryProvider);
  }

  /**
   * Usable with repositories built by hand. The parameter order is instruments, favorites, session
   * and must match the constructor's, unlike ChartSymbolsViewModel, which takes favorites before
   * instruments.
   */
  public static SymbolListViewModel newInstance(InstrumentRepository instruments,
      FavoritesRepository favorites, SessionRepository sessionRepository) {
    return new SymbolListViewModel(instruments, favorites, sessionRepository);
  }
}
