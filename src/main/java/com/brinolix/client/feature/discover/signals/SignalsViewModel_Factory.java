/*
 * Builds a SignalsViewModel from a SavedStateHandle, a DiscoverContentRepository and a
 * MarketMoversRepository, drawing on both data sources. create stores three providers once. Each
 * get reads all three and passes them to newInstance in constructor order: handle, content
 * repository, then movers repository. No view model is cached here, so every call returns a new
 * one.
 */
package com.brinolix.client.feature.discover.signals;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.discover.data.DiscoverContentRepository;
import com.brinolix.client.feature.discover.data.MarketMoversRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SignalsViewModel_Factory implements Factory<SignalsViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<DiscoverContentRepository> repositoryProvider;

  private final Provider<MarketMoversRepository> moversRepositoryProvider;

  private SignalsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DiscoverContentRepository> repositoryProvider,
      Provider<MarketMoversRepository> moversRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.moversRepositoryProvider = moversRepositoryProvider;
  }

  @Override
  public SignalsViewModel get() {
    // Both repository parameters are class types rather than one shared interface, so passing them
    // in the wrong order fails to compile; all three providers are queried each time.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), moversRepositoryProvider.get());
  }

  public static SignalsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DiscoverContentRepository> repositoryProvider,
      Provider<MarketMoversRepository> moversRepositoryProvider) {
    return new SignalsViewModel_Factory(savedStateHandleProvider, repositoryProvider, moversRepositoryProvider);
  }

  public static SignalsViewModel newInstance(SavedStateHandle savedStateHandle,
      DiscoverContentRepository repository, MarketMoversRepository moversRepository) {
    // Skips the providers entirely; the caller supplies the handle and both repositories itself.
    return new SignalsViewModel(savedStateHandle, repository, moversRepository);
  }
}
