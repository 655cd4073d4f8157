/*
 * Builds TicketThreadViewModel objects for Dagger from a SavedStateHandle provider and a
 * SupportRepository provider. create only stores the providers. get resolves both on each call and
 * passes them to newInstance, which calls the constructor, so each get returns a new view model.
 */
package com.brinolix.client.feature.profile.support;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.profile.data.SupportRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TicketThreadViewModel_Factory implements Factory<TicketThreadViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<SupportRepository> supportRepositoryProvider;

  private TicketThreadViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SupportRepository> supportRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.supportRepositoryProvider = supportRepositoryProvider;
  }

  @Override
  public TicketThreadViewModel get() {
    // Both providers are asked on every call, so the handle is whatever its provider supplies when
    // the view model is built. The factory keeps no handle itself.
    return newInstance(savedStateHandleProvider.get(), supportRepositoryProvider.get());
  }

  public static TicketThreadViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SupportRepository> supportRepositoryProvider) {
    return new TicketThreadViewModel_Factory(savedStateHandleProvider, supportRepositoryProvider);
  }

  /**
   * This is static, so code that already holds a handle and a repository can build the view model
   * directly.
   */
  public static TicketThreadViewModel newInstance(SavedStateHandle savedStateHandle,
      SupportRepository supportRepository) {
    return new TicketThreadViewModel(savedStateHandle, supportRepository);
  }
}
