/*
 * Adapts KeyModule.provide() to Factory<Boolean>. The factory has no state, so create() always
 * returns the one instance from InstanceHolder, which is built on its first use.
 */
package com.brinolix.client.feature.fund;

import dagger.internal.Factory;

public final class FundViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FundViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FundViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final FundViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FundViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
