/*
 * Serves the KeyModule flag for VerifyContactViewModel. get boxes the value from
 * KeyModule.provide, which is always true, and create returns one lazily built shared factory.
 */
package com.brinolix.client.feature.profile.details;

import dagger.internal.Factory;

public final class VerifyContactViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VerifyContactViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every caller gets the same instance, which is safe to share because the factory holds no
    // state.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VerifyContactViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final VerifyContactViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VerifyContactViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
