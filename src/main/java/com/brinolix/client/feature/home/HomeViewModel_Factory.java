/*
 * Builds HomeViewModel instances for Dagger from three providers: a home repository, a stories
 * repository and a realtime client. create only stores the providers, so no dependency is resolved
 * until get runs. Each get call then asks every provider once and hands the results to
 * newInstance, which calls the constructor.
 */
package com.brinolix.client.feature.home;

import com.brinolix.client.core.network.ws.RealtimeClient;
import com.brinolix.client.feature.home.data.HomeRepository;
import com.brinolix.client.feature.home.data.StoriesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<HomeRepository> homeRepositoryProvider;

  private final Provider<StoriesRepository> storiesRepositoryProvider;

  private final Provider<RealtimeClient> realtimeClientProvider;

  private HomeViewModel_Factory(Provider<HomeRepository> homeRepositoryProvider,
      Provider<StoriesRepository> storiesRepositoryProvider,
      Provider<RealtimeClient> realtimeClientProvider) {
    this.homeRepositoryProvider = homeRepositoryProvider;
    this.storiesRepositoryProvider = storiesRepositoryProvider;
    this.realtimeClientProvider = realtimeClientProvider;
  }

  @Override
  public HomeViewModel get() {
    // The providers are read in constructor order on every call, so two get calls can receive
    // shared or separate dependencies, depending on how each provider is bound.
    return newInstance(homeRepositoryProvider.get(), storiesRepositoryProvider.get(), realtimeClientProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<HomeRepository> homeRepositoryProvider,
      Provider<StoriesRepository> storiesRepositoryProvider,
      Provider<RealtimeClient> realtimeClientProvider) {
    return new HomeViewModel_Factory(homeRepositoryProvider, storiesRepositoryProvider, realtimeClientProvider);
  }

  /**
   * Constructs the view model directly from values already in hand, skipping the providers; get
   * routes through here so both paths use the same constructor call.
   */
  public static HomeViewModel newInstance(HomeRepository homeRepository,
      StoriesRepository storiesRepository, RealtimeClient realtimeClient) {
    return new HomeViewModel(homeRepository, storiesRepository, realtimeClient);
  }
}
