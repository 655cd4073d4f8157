/*
 * Exposes WithdrawalDetailViewModel's KeyModule binding as a Dagger Factory. Both get and provide
 * return KeyModule.provide(), which is always true.
 */
package com.brinolix.client.feature.fund.withdraw;

import dagger.internal.Factory;

public final class WithdrawalDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WithdrawalDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WithdrawalDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: the one shared instance is built on the first call to create.
   */
  private static final class InstanceHolder {
    static final WithdrawalDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WithdrawalDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
