/*
 * Builds CreatePasscodeViewModel instances for Dagger. The factory keeps one Provider per
 * constructor dependency, and each get() call pulls a value from every provider and passes them to
 * newInstance, which invokes the constructor. The constructor is private, so callers obtain a
 * factory only through create(). Code that already holds the four dependencies can call
 * newInstance directly and skip the providers.
 */
package com.brinolix.client.feature.auth.passcode;

import android.content.Context;

import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.feature.auth.gate.SessionNotices;
import com.brinolix.client.feature.auth.lock.PasscodeManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CreatePasscodeViewModel_Factory implements Factory<CreatePasscodeViewModel> {
  /**
   * Providers are stored instead of resolved objects, so no dependency is looked up until get()
   * runs; whether two get() calls share an instance depends on how each provider was bound.
   */
  private final Provider<PasscodeManager> passcodeManagerProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<SessionNotices> noticesProvider;

  private final Provider<Context> contextProvider;

  private CreatePasscodeViewModel_Factory(Provider<PasscodeManager> passcodeManagerProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SessionNotices> noticesProvider, Provider<Context> contextProvider) {
    this.passcodeManagerProvider = passcodeManagerProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.noticesProvider = noticesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public CreatePasscodeViewModel get() {
    // The argument order follows the constructor: passcode manager, session repository, notices,
    // context. A new dependency needs a field here, a parameter in create() and newInstance(), and
    // a matching slot in this call.
    return newInstance(passcodeManagerProvider.get(), sessionRepositoryProvider.get(), noticesProvider.get(), contextProvider.get());
  }

  public static CreatePasscodeViewModel_Factory create(
      Provider<PasscodeManager> passcodeManagerProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<SessionNotices> noticesProvider, Provider<Context> contextProvider) {
    return new CreatePasscodeViewModel_Factory(passcodeManagerProvider, sessionRepositoryProvider, noticesProvider, contextProvider);
  }

  public static CreatePasscodeViewModel newInstance(PasscodeManager passcodeManager,
      SessionRepository sessionRepository, SessionNotices notices, Context context) {
    // No checks happen here, so a null argument reaches the view model's constructor unchanged.
    return new CreatePasscodeViewModel(passcodeManager, sessionRepository, notices, context);
  }
}
