/*
 * Builds DiscoverViewModel for the dependency graph from three providers: the content, market
 * movers and session repositories. create only stores the providers. Each get call resolves all
 * three and passes them to newInstance, which constructs a new view model.
 */
package com.brinolix.client.feature.discover;

import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.feature.discover.data.DiscoverContentRepository;
import com.brinolix.client.feature.discover.data.MarketMoversRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DiscoverViewModel_Factory implements Factory<DiscoverViewModel> {
  /**
   * The content, movers and session providers stay unresolved until get runs.
   */
  private final Provider<DiscoverContentRepository> contentRepositoryProvider;

  private final Provider<MarketMoversRepository> moversRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private DiscoverViewModel_Factory(
      Provider<DiscoverContentRepository> contentRepositoryProvider,
      Provider<MarketMoversRepository> moversRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.contentRepositoryProvider = contentRepositoryProvider;
    this.moversRepositoryProvider = moversRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public DiscoverViewModel get() {
    // Arguments follow the DiscoverViewModel constructor order, and every call yields a distinct
    // view model.
    return newInstance(contentRepositoryProvider.get(), moversRepositoryProvider.get(), sessionRepositoryProvider.get());
  }

  public static DiscoverViewModel_Factory create(
      Provider<DiscoverContentRepository> contentRepositoryProvider,
      Provider<MarketMoversRepository> moversRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new DiscoverViewModel_Factory(contentRepositoryProvider, moversRepositoryProvider, sessionRepositoryProvider);
  }

  /**
   * Constructs the view model directly from resolved dependencies, bypassing the providers.
   */
  public static DiscoverViewModel newInstance(DiscoverContentRepository contentRepository,
      MarketMoversRepository moversRepository, SessionRepository sessionRepository) {
    return new DiscoverViewModel(contentRepository, moversRepository, sessionRepository);
  }
}
