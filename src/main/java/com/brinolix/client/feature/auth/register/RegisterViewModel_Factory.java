/*
 * Builds RegisterViewModel instances for the dependency graph from three providers:
 * AuthRepository, InstallReferrerSource and AppConfigRepository. create only stores the providers.
 * Each get call resolves all three and hands them to newInstance, which calls the constructor.
 */
package com.brinolix.client.feature.auth.register;

import com.brinolix.client.feature.auth.data.AppConfigRepository;
import com.brinolix.client.feature.auth.data.AuthRepository;
import com.brinolix.client.feature.auth.data.InstallReferrerSource;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RegisterViewModel_Factory implements Factory<RegisterViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<InstallReferrerSource> installReferrerProvider;

  private final Provider<AppConfigRepository> configRepositoryProvider;

  private RegisterViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<InstallReferrerSource> installReferrerProvider,
      Provider<AppConfigRepository> configRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.installReferrerProvider = installReferrerProvider;
    this.configRepositoryProvider = configRepositoryProvider;
  }

  @Override
  public RegisterViewModel get() {
    // Resolves the providers in constructor order on every call, so two get calls yield two
    // distinct view models.
    return newInstance(authRepositoryProvider.get(), installReferrerProvider.get(), configRepositoryProvider.get());
  }

  public static RegisterViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<InstallReferrerSource> installReferrerProvider,
      Provider<AppConfigRepository> configRepositoryProvider) {
    return new RegisterViewModel_Factory(authRepositoryProvider, installReferrerProvider, configRepositoryProvider);
  }

  /**
   * Builds directly from dependencies that are already resolved, bypassing the providers; the
   * parameter order must match the RegisterViewModel constructor.
   */
  public static RegisterViewModel newInstance(AuthRepository authRepository,
      InstallReferrerSource installReferrer, AppConfigRepository configRepository) {
    return new RegisterViewModel(authRepository, installReferrer, configRepository);
  }
}
