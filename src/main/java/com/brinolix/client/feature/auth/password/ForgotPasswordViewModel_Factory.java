/*
 * Builds ForgotPasswordViewModel instances for the dependency graph. create stores a
 * SavedStateHandle provider and an AuthRepository provider. Each get call resolves both and passes
 * them to newInstance, which calls the constructor, so nothing is resolved until get runs.
 */
package com.brinolix.client.feature.auth.password;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.auth.data.AuthRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ForgotPasswordViewModel_Factory implements Factory<ForgotPasswordViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private ForgotPasswordViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public ForgotPasswordViewModel get() {
    // Every call constructs a new view model; the providers decide whether the handle and
    // repository behind it are shared.
    return newInstance(savedStateHandleProvider.get(), authRepositoryProvider.get());
  }

  public static ForgotPasswordViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new ForgotPasswordViewModel_Factory(savedStateHandleProvider, authRepositoryProvider);
  }

  public static ForgotPasswordViewModel newInstance(SavedStateHandle savedStateHandle,
      AuthRepository authRepository) {
    return new ForgotPasswordViewModel(savedStateHandle, authRepository);
  }
}
