/*
 * Creates a MostTradedViewModel whose only dependency is a MarketMoversRepository. get pulls the
 * repository from its provider on each call and forwards it to newInstance. Each view model
 * therefore gets whatever instance that binding supplies.
 */
package com.brinolix.client.feature.discover.movers;

import com.brinolix.client.feature.discover.data.MarketMoversRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MostTradedViewModel_Factory implements Factory<MostTradedViewModel> {
  private final Provider<MarketMoversRepository> repositoryProvider;

  private MostTradedViewModel_Factory(Provider<MarketMoversRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MostTradedViewModel get() {
    // Nothing is cached, so every call returns a new view model.
    return newInstance(repositoryProvider.get());
  }

  public static MostTradedViewModel_Factory create(
      Provider<MarketMoversRepository> repositoryProvider) {
    return new MostTradedViewModel_Factory(repositoryProvider);
  }

  public static MostTradedViewModel newInstance(MarketMoversRepository repository) {
    return new MostTradedViewModel(repository);
  }
}
