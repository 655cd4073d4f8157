/*
 * Builds UnlockViewModel instances for Dagger. Five providers supply the passcode manager, app
 * lock, session repository, notices and context. get() resolves each provider once per call and
 * forwards the results in that order to newInstance, which invokes the constructor. Callers obtain
 * a factory only through create(), since the constructor is private. newInstance can also be
 * called directly with ready-made dependencies.
 */
package com.brinolix.client.feature.auth.passcode;

import android.content.Context;

import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.feature.auth.gate.SessionNotices;
import com.brinolix.client.feature.auth.lock.AppLock;
import com.brinolix.client.feature.auth.lock.PasscodeManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UnlockViewModel_Factory implements Factory<UnlockViewModel> {
  private final Provider<PasscodeManager> passcodeManagerProvider;

  /**
   * This is the one dependency the create-passcode factory does not have; it is passed second to
   * the constructor.
   */
  private final Provider<AppLock> appLockProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<SessionNotices> noticesProvider;

  private final Provider<Context> contextProvider;

  private UnlockViewModel_Factory(Provider<PasscodeManager> passcodeManagerProvider,
      Provider<AppLock> appLockProvider, Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SessionNotices> noticesProvider, Provider<Context> contextProvider) {
    this.passcodeManagerProvider = passcodeManagerProvider;
    this.appLockProvider = appLockProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.noticesProvider = noticesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public UnlockViewModel get() {
    // Providers are resolved left to right at each call, so a provider that fails stops
    // construction before any later provider runs. The order must stay in step with newInstance's
    // parameters.
    return newInstance(passcodeManagerProvider.get(), appLockProvider.get(), sessionRepositoryProvider.get(), noticesProvider.get(), contextProvider.get());
  }

  public static UnlockViewModel_Factory create(
      Provider<PasscodeManager> passcodeManagerProvider, Provider<AppLock> appLockProvider,
      Provider<SessionRepository> sessionRepositoryProvider, Provider<SessionNotices> noticesProvider,
      Provider<Context> contextProvider) {
    // Adding a dependency means adding a field, a constructor parameter, a create() parameter, a
    // newInstance() parameter and a slot in get().
    return new UnlockViewModel_Factory(passcodeManagerProvider, appLockProvider, sessionRepositoryProvider, noticesProvider, contextProvider);
  }

  public static UnlockViewModel newInstance(PasscodeManager passcodeManager, AppLock appLock,
      SessionRepository sessionRepository, SessionNotices notices, Context context) {
    // Null arguments are not checked here and reach UnlockViewModel's constructor unchanged.
    return new UnlockViewModel(passcodeManager, appLock, sessionRepository, notices, context);
  }
}
