/*
 * Builds SettingsViewModel objects for the Dagger graph from one ClientSettingsRepository
 * provider. create stores the provider once. Each get call takes a repository from it and hands it
 * to newInstance, which calls the constructor directly.
 */
package com.brinolix.client.feature.profile.settings;

import com.brinolix.client.core.data.repository.ClientSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<ClientSettingsRepository> clientSettingsProvider;

  private SettingsViewModel_Factory(Provider<ClientSettingsRepository> clientSettingsProvider) {
    this.clientSettingsProvider = clientSettingsProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Nothing is cached here, so every call gives a new SettingsViewModel.
    return newInstance(clientSettingsProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<ClientSettingsRepository> clientSettingsProvider) {
    return new SettingsViewModel_Factory(clientSettingsProvider);
  }

  public static SettingsViewModel newInstance(ClientSettingsRepository clientSettings) {
    return new SettingsViewModel(clientSettings);
  }
}
