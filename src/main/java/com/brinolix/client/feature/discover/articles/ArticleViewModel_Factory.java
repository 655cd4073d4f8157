/*
 * Builds ArticleViewModel objects for Dagger from two providers, one for the saved state handle
 * and one for the discover content repository. create() wraps the providers once. Each get() then
 * pulls a value from both and passes them through newInstance to the ViewModel constructor, handle
 * first and repository second.
 */
package com.brinolix.client.feature.discover.articles;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.discover.data.DiscoverContentRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ArticleViewModel_Factory implements Factory<ArticleViewModel> {
  /**
   * Called on every get(), so each ViewModel receives whatever handle this provider returns at
   * that moment, not one kept from an earlier call.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<DiscoverContentRepository> repositoryProvider;

  private ArticleViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DiscoverContentRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ArticleViewModel get() {
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static ArticleViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DiscoverContentRepository> repositoryProvider) {
    return new ArticleViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  public static ArticleViewModel newInstance(SavedStateHandle savedStateHandle,
      DiscoverContentRepository repository) {
    return new ArticleViewModel(savedStateHandle, repository);
  }
}
