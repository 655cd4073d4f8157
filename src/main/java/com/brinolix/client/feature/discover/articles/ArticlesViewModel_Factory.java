/*
 * Builds ArticlesViewModel objects for Dagger, pairing a SavedStateHandle provider with a
 * DiscoverContentRepository provider. create() stores the two providers, and get() resolves both
 * on each call and hands them to newInstance. newInstance calls the constructor with the handle
 * first and the repository second, matching the constructor's parameter order.
 */
package com.brinolix.client.feature.discover.articles;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.discover.data.DiscoverContentRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ArticlesViewModel_Factory implements Factory<ArticlesViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<DiscoverContentRepository> repositoryProvider;

  private ArticlesViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DiscoverContentRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ArticlesViewModel get() {
    // Nothing is cached here: two get() calls ask each provider twice and yield two separate
    // ArticlesViewModel objects.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static ArticlesViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DiscoverContentRepository> repositoryProvider) {
    return new ArticlesViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static ArticlesViewModel newInstance(SavedStateHandle savedStateHandle,
      DiscoverContentRepository repository) {
    return new ArticlesViewModel(savedStateHandle, repository);
  }
}
