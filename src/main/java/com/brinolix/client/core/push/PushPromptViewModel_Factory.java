/*
 * Builds PushPromptViewModel from PushPreferences and PushNotifier, which the factories for those
 * types can supply. create stores both providers, and each get() resolves them in constructor
 * order and builds a new view model.
 */
package com.brinolix.client.core.push;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PushPromptViewModel_Factory implements Factory<PushPromptViewModel> {
  private final Provider<PushPreferences> preferencesProvider;

  private final Provider<PushNotifier> notifierProvider;

  private PushPromptViewModel_Factory(Provider<PushPreferences> preferencesProvider,
      Provider<PushNotifier> notifierProvider) {
    this.preferencesProvider = preferencesProvider;
    this.notifierProvider = notifierProvider;
  }

  @Override
  public PushPromptViewModel get() {
    // Preferences are resolved before the notifier, and a new view model is created on every call.
    return newInstance(preferencesProvider.get(), notifierProvider.get());
  }

  public static PushPromptViewModel_Factory create(Provider<PushPreferences> preferencesProvider,
      Provider<PushNotifier> notifierProvider) {
    return new PushPromptViewModel_Factory(preferencesProvider, notifierProvider);
  }

  public static PushPromptViewModel newInstance(PushPreferences preferences,
      PushNotifier notifier) {
    // The arguments pass straight to the constructor with no null check.
    return new PushPromptViewModel(preferences, notifier);
  }
}
