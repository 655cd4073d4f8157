/*
 * Produces MfaViewModel objects backed by an AuthRepository: create() wraps the repository
 * provider in a new factory, and each get() resolves that provider and builds the view model
 * through newInstance.
 */
package com.brinolix.client.feature.auth.login;

import com.brinolix.client.feature.auth.data.AuthRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MfaViewModel_Factory implements Factory<MfaViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private MfaViewModel_Factory(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public MfaViewModel get() {
    // A new MfaViewModel is made on every call; nothing is cached here.
    return newInstance(authRepositoryProvider.get());
  }

  public static MfaViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider) {
    return new MfaViewModel_Factory(authRepositoryProvider);
  }

  public static MfaViewModel newInstance(AuthRepository authRepository) {
    return new MfaViewModel(authRepository);
  }
}
