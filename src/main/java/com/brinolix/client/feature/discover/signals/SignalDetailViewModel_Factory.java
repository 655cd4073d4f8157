/*
 * Builds a SignalDetailViewModel from a SavedStateHandle and a DiscoverContentRepository. create
 * keeps the two providers, and get reads both on every call before passing them to newInstance.
 * Each detail view model therefore receives the handle current at creation time, and a repository
 * whose sharing depends on that binding's scope.
 */
package com.brinolix.client.feature.discover.signals;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.discover.data.DiscoverContentRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SignalDetailViewModel_Factory implements Factory<SignalDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<DiscoverContentRepository> repositoryProvider;

  private SignalDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DiscoverContentRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SignalDetailViewModel get() {
    // Reads the handle provider first and the repository provider second; no result is cached
    // between calls.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static SignalDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DiscoverContentRepository> repositoryProvider) {
    return new SignalDetailViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static SignalDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      DiscoverContentRepository repository) {
    // Direct constructor call with no provider lookup, so it can be used with values built outside
    // the graph.
    return new SignalDetailViewModel(savedStateHandle, repository);
  }
}
