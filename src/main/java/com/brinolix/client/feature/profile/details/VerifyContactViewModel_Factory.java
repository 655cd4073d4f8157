/*
 * Builds a VerifyContactViewModel from a SavedStateHandle and a SecurityRepository, each pulled
 * from its own provider when get runs. create stores the two providers, and newInstance takes
 * ready values. Both paths end in the same constructor call.
 */
package com.brinolix.client.feature.profile.details;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.profile.data.SecurityRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VerifyContactViewModel_Factory implements Factory<VerifyContactViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<SecurityRepository> securityRepositoryProvider;

  private VerifyContactViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SecurityRepository> securityRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.securityRepositoryProvider = securityRepositoryProvider;
  }

  @Override
  public VerifyContactViewModel get() {
    // Providers are read in constructor order, the handle first and then the repository, and every
    // call returns a new view model.
    return newInstance(savedStateHandleProvider.get(), securityRepositoryProvider.get());
  }

  public static VerifyContactViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SecurityRepository> securityRepositoryProvider) {
    return new VerifyContactViewModel_Factory(savedStateHandleProvider, securityRepositoryProvider);
  }

  /**
   * Both parameters pass straight through in the order the VerifyContactViewModel constructor
   * declares them.
   */
  public static VerifyContactViewModel newInstance(SavedStateHandle savedStateHandle,
      SecurityRepository securityRepository) {
    return new VerifyContactViewModel(savedStateHandle, securityRepository);
  }
}
