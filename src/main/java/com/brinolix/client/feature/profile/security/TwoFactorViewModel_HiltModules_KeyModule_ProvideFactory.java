/*
 * Wraps KeyModule.provide as a stateless Dagger factory of Boolean. get and provide both delegate
 * to it, and create always returns one shared instance.
 */
package com.brinolix.client.feature.profile.security;

import dagger.internal.Factory;

public final class TwoFactorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TwoFactorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TwoFactorViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * By JVM class-initialization rules, this is built the first time InstanceHolder is touched,
     * which is the first create call.
     */
    static final TwoFactorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TwoFactorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
