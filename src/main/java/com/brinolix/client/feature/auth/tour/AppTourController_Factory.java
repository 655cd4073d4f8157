/*
 * Builds AppTourController from an OnboardingStore and a CoroutineScope: create keeps both
 * providers, and each get call resolves them and passes them to newInstance, which constructs a
 * new controller.
 */
package com.brinolix.client.feature.auth.tour;

import com.brinolix.client.feature.auth.data.OnboardingStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class AppTourController_Factory implements Factory<AppTourController> {
  private final Provider<OnboardingStore> onboardingStoreProvider;

  /**
   * The scope comes from the graph, so its lifetime is set by whatever binding supplies
   * CoroutineScope, not by this factory.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private AppTourController_Factory(Provider<OnboardingStore> onboardingStoreProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.onboardingStoreProvider = onboardingStoreProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public AppTourController get() {
    return newInstance(onboardingStoreProvider.get(), scopeProvider.get());
  }

  public static AppTourController_Factory create(Provider<OnboardingStore> onboardingStoreProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new AppTourController_Factory(onboardingStoreProvider, scopeProvider);
  }

  public static AppTourController newInstance(OnboardingStore onboardingStore, CoroutineScope scope) {
    return new AppTourController(onboardingStore, scope);
  }
}
