/*
 * Builds LoginViewModel objects from three providers: the saved state handle, the auth repository
 * and the app config repository. create() captures the providers in a new factory; each get()
 * resolves all three and passes them, in that order, to newInstance and on to the LoginViewModel
 * constructor.
 */
package com.brinolix.client.feature.auth.login;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.auth.data.AppConfigRepository;
import com.brinolix.client.feature.auth.data.AuthRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  // Supplies the SavedStateHandle for each view model; it is resolved afresh on every get().
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<AppConfigRepository> configRepositoryProvider;

  private LoginViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<AppConfigRepository> configRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
  }

  @Override
  public LoginViewModel get() {
    // Providers are resolved left to right: saved state, then auth, then config.
    return newInstance(savedStateHandleProvider.get(), authRepositoryProvider.get(), configRepositoryProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<AppConfigRepository> configRepositoryProvider) {
    return new LoginViewModel_Factory(savedStateHandleProvider, authRepositoryProvider, configRepositoryProvider);
  }

  // Direct construction path for when all three dependencies are already in hand.
  public static LoginViewModel newInstance(SavedStateHandle savedStateHandle,
      AuthRepository authRepository, AppConfigRepository configRepository) {
    return new LoginViewModel(savedStateHandle, authRepository, configRepository);
  }
}
