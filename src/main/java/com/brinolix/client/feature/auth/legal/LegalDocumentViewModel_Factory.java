/*
 * Builds LegalDocumentViewModel from a SavedStateHandle and an AuthRepository. create only stores
 * both providers. get resolves them in that order at call time and passes them to newInstance, so
 * each call yields a new view model.
 */
package com.brinolix.client.feature.auth.legal;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.auth.data.AuthRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LegalDocumentViewModel_Factory implements Factory<LegalDocumentViewModel> {
  /**
   * This provider is resolved on every get, so each view model receives whichever handle the
   * provider supplies at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private LegalDocumentViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public LegalDocumentViewModel get() {
    // If the SavedStateHandle provider throws, the repository provider is never consulted.
    return newInstance(savedStateHandleProvider.get(), authRepositoryProvider.get());
  }

  public static LegalDocumentViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new LegalDocumentViewModel_Factory(savedStateHandleProvider, authRepositoryProvider);
  }

  public static LegalDocumentViewModel newInstance(SavedStateHandle savedStateHandle,
      AuthRepository authRepository) {
    // Arguments are passed by position and must match the constructor's parameter order.
    return new LegalDocumentViewModel(savedStateHandle, authRepository);
  }
}
