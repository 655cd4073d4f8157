/*
 * Builds PasscodeSettingsViewModel instances for Dagger from two providers: a PasscodeManager and
 * a Context. get() resolves both and passes them to newInstance, which calls the constructor.
 * Callers obtain a factory only through create(), because the constructor is private.
 */
package com.brinolix.client.feature.auth.passcode;

import android.content.Context;

import com.brinolix.client.feature.auth.lock.PasscodeManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PasscodeSettingsViewModel_Factory implements Factory<PasscodeSettingsViewModel> {
  /**
   * The provider is kept unresolved until get(), so building the factory does not create a
   * PasscodeManager.
   */
  private final Provider<PasscodeManager> passcodeManagerProvider;

  private final Provider<Context> contextProvider;

  private PasscodeSettingsViewModel_Factory(Provider<PasscodeManager> passcodeManagerProvider,
      Provider<Context> contextProvider) {
    this.passcodeManagerProvider = passcodeManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PasscodeSettingsViewModel get() {
    // The manager comes first and the context second; this order must match newInstance and the
    // view model's constructor.
    return newInstance(passcodeManagerProvider.get(), contextProvider.get());
  }

  public static PasscodeSettingsViewModel_Factory create(
      Provider<PasscodeManager> passcodeManagerProvider, Provider<Context> contextProvider) {
    return new PasscodeSettingsViewModel_Factory(passcodeManagerProvider, contextProvider);
  }

  public static PasscodeSettingsViewModel newInstance(PasscodeManager passcodeManager,
      Context context) {
    // Arguments are passed through untouched, so a null value reaches the constructor as is.
    return new PasscodeSettingsViewModel(passcodeManager, context);
  }
}
