/*
 * Builds AuthGateViewModel instances for Dagger from nine dependency providers covering sessions,
 * passcode, app lock, preferences, notices, tour, remote config, updates and auth. create only
 * stores the providers and resolves none of them. get resolves every provider at call time and
 * hands the values to newInstance, which calls the view model constructor in the same argument
 * order. Each get therefore yields a new view model, and any sharing of its dependencies comes
 * from how the providers themselves are scoped.
 */
package com.brinolix.client.feature.auth.gate;

import com.brinolix.client.core.data.preferences.AppPreferencesStore;
import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.core.update.AppUpdateManager;
import com.brinolix.client.feature.auth.data.AppConfigRepository;
import com.brinolix.client.feature.auth.data.AuthRepository;
import com.brinolix.client.feature.auth.lock.AppLock;
import com.brinolix.client.feature.auth.lock.PasscodeManager;
import com.brinolix.client.feature.auth.tour.AppTourController;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthGateViewModel_Factory implements Factory<AuthGateViewModel> {
  /**
   * The providers are kept unresolved so that no dependency is created until get runs. The nine
   * fields map one-to-one onto the constructor parameters below.
   */
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<PasscodeManager> passcodeManagerProvider;

  private final Provider<AppLock> appLockProvider;

  private final Provider<AppPreferencesStore> appPreferencesProvider;

  private final Provider<SessionNotices> noticesProvider;

  private final Provider<AppTourController> tourProvider;

  private final Provider<AppConfigRepository> configRepositoryProvider;

  private final Provider<AppUpdateManager> updateManagerProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  /**
   * The constructor is private, so instances come only from create. It just stores the providers
   * without checking them, so a null provider fails later in get with a NullPointerException.
   */
  private AuthGateViewModel_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<PasscodeManager> passcodeManagerProvider, Provider<AppLock> appLockProvider,
      Provider<AppPreferencesStore> appPreferencesProvider,
      Provider<SessionNotices> noticesProvider, Provider<AppTourController> tourProvider,
      Provider<AppConfigRepository> configRepositoryProvider,
      Provider<AppUpdateManager> updateManagerProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.passcodeManagerProvider = passcodeManagerProvider;
    this.appLockProvider = appLockProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.noticesProvider = noticesProvider;
    this.tourProvider = tourProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.updateManagerProvider = updateManagerProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public AuthGateViewModel get() {
    // Java evaluates arguments left to right, so the providers are resolved in constructor order.
    // If one throws, the later providers are never asked and no view model is built.
    return newInstance(sessionRepositoryProvider.get(), passcodeManagerProvider.get(), appLockProvider.get(), appPreferencesProvider.get(), noticesProvider.get(), tourProvider.get(), configRepositoryProvider.get(), updateManagerProvider.get(), authRepositoryProvider.get());
  }

  public static AuthGateViewModel_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<PasscodeManager> passcodeManagerProvider, Provider<AppLock> appLockProvider,
      Provider<AppPreferencesStore> appPreferencesProvider,
      Provider<SessionNotices> noticesProvider, Provider<AppTourController> tourProvider,
      Provider<AppConfigRepository> configRepositoryProvider,
      Provider<AppUpdateManager> updateManagerProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new AuthGateViewModel_Factory(sessionRepositoryProvider, passcodeManagerProvider, appLockProvider, appPreferencesProvider, noticesProvider, tourProvider, configRepositoryProvider, updateManagerProvider, authRepositoryProvider);
  }

  /**
   * Values are passed positionally, so this parameter list must stay in step with
   * AuthGateViewModel's constructor whenever a dependency is added, removed or reordered.
   */
  public static AuthGateViewModel newInstance(SessionRepository sessionRepository,
      PasscodeManager passcodeManager, AppLock appLock, AppPreferencesStore appPreferences,
      SessionNotices notices, AppTourController tour, AppConfigRepository configRepository,
      AppUpdateManager updateManager, AuthRepository authRepository) {
    return new AuthGateViewModel(sessionRepository, passcodeManager, appLock, appPreferences, notices, tour, configRepository, updateManager, authRepository);
  }
}
