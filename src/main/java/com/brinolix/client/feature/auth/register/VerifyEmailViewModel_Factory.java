/*
 * Builds VerifyEmailViewModel for the dependency graph from a single AuthRepository provider:
 * create stores it, and each get call resolves it and constructs a new view model through
 * newInstance.
 */
package com.brinolix.client.feature.auth.register;

import com.brinolix.client.feature.auth.data.AuthRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VerifyEmailViewModel_Factory implements Factory<VerifyEmailViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private VerifyEmailViewModel_Factory(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public VerifyEmailViewModel get() {
    // The repository is resolved when get is called, not when create runs.
    return newInstance(authRepositoryProvider.get());
  }

  public static VerifyEmailViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider) {
    return new VerifyEmailViewModel_Factory(authRepositoryProvider);
  }

  public static VerifyEmailViewModel newInstance(AuthRepository authRepository) {
    return new VerifyEmailViewModel(authRepository);
  }
}
