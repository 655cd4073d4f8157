/*
 * Hands Dagger the KeyModule flag as a boxed Boolean. get() and the static provide() both delegate
 * to KeyModule.provide(), so the value is always true and one shared instance is enough.
 */
package com.brinolix.client.feature.auth.passcode;

import dagger.internal.Factory;

public final class CreatePasscodeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CreatePasscodeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every call returns the same INSTANCE, because the factory has no state.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CreatePasscodeViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is created when create() first touches this class, and JVM class
   * initialisation runs that only once.
   */
  private static final class InstanceHolder {
    static final CreatePasscodeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CreatePasscodeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
