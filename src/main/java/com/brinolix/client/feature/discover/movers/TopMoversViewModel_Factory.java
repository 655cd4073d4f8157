/*
 * Builds a TopMoversViewModel from a SavedStateHandle and a MarketMoversRepository. Both providers
 * are read on every get and passed to newInstance in constructor order, handle first. Nothing is
 * cached, so each call yields a new view model paired with whatever handle the graph supplies at
 * that moment.
 */
package com.brinolix.client.feature.discover.movers;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.discover.data.MarketMoversRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TopMoversViewModel_Factory implements Factory<TopMoversViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<MarketMoversRepository> repositoryProvider;

  private TopMoversViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MarketMoversRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public TopMoversViewModel get() {
    // The handle provider is read before the repository provider; swapping the arguments would not
    // compile, because the types differ.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static TopMoversViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MarketMoversRepository> repositoryProvider) {
    return new TopMoversViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static TopMoversViewModel newInstance(SavedStateHandle savedStateHandle,
      MarketMoversRepository repository) {
    // Bypasses the providers, so a caller can pass any handle, including one built directly,
    // together with a repository.
    return new TopMoversViewModel(savedStateHandle, repository);
  }
}
