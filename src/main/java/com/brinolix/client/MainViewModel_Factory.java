/*
 * Builds MainViewModel instances from four providers: preferences store, realtime client, app lock
 * and tour controller. The providers are supplied once through create(), and each later get()
 * builds a new view model from them. newInstance skips the providers and takes ready objects
 * instead.
 */
package com.brinolix.client;

import com.brinolix.client.core.data.preferences.AppPreferencesStore;
import com.brinolix.client.core.network.ws.RealtimeClient;
import com.brinolix.client.feature.auth.lock.AppLock;
import com.brinolix.client.feature.auth.tour.AppTourController;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<AppPreferencesStore> preferencesProvider;

  private final Provider<RealtimeClient> realtimeClientProvider;

  private final Provider<AppLock> appLockProvider;

  private final Provider<AppTourController> tourProvider;

  private MainViewModel_Factory(Provider<AppPreferencesStore> preferencesProvider,
      Provider<RealtimeClient> realtimeClientProvider, Provider<AppLock> appLockProvider,
      Provider<AppTourController> tourProvider) {
    this.preferencesProvider = preferencesProvider;
    this.realtimeClientProvider = realtimeClientProvider;
    this.appLockProvider = appLockProvider;
    this.tourProvider = tourProvider;
  }

  // Calls each provider once per invocation, in constructor order, so every get() returns a new
  // MainViewModel. Whether the dependencies themselves are shared depends on the providers.
  @Override
  public MainViewModel get() {
    return newInstance(preferencesProvider.get(), realtimeClientProvider.get(), appLockProvider.get(), tourProvider.get());
  }

  public static MainViewModel_Factory create(
      Provider<AppPreferencesStore> preferencesProvider,
      Provider<RealtimeClient> realtimeClientProvider, Provider<AppLock> appLockProvider,
      Provider<AppTourController> tourProvider) {
    return new MainViewModel_Factory(preferencesProvider, realtimeClientProvider, appLockProvider, tourProvider);
  }

  // Passes the arguments straight to the MainViewModel constructor without null checks. Their
  // order here must match its parameter order.
  public static MainViewModel newInstance(AppPreferencesStore preferences,
      RealtimeClient realtimeClient, AppLock appLock, AppTourController tour) {
    return new MainViewModel(preferences, realtimeClient, appLock, tour);
  }
}
