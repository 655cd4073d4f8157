/*
 * Builds StoryViewerViewModel instances from two dependency providers. create() wraps the
 * providers, and each get() pulls a SavedStateHandle and a StoriesRepository and passes them to
 * newInstance, which calls the constructor.
 */
package com.brinolix.client.feature.home.stories;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.home.data.StoriesRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StoryViewerViewModel_Factory implements Factory<StoryViewerViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<StoriesRepository> repositoryProvider;

  private StoryViewerViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<StoriesRepository> repositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public StoryViewerViewModel get() {
    // Both providers are queried on every call, so whether a dependency is shared or new each time
    // is decided by each provider, not by this factory.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static StoryViewerViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<StoriesRepository> repositoryProvider) {
    return new StoryViewerViewModel_Factory(savedStateHandleProvider, repositoryProvider);
  }

  /**
   * Argument order matches the constructor's.
   */
  public static StoryViewerViewModel newInstance(SavedStateHandle savedStateHandle,
      StoriesRepository repository) {
    return new StoryViewerViewModel(savedStateHandle, repository);
  }
}
