/*
 * Supplies KeyModule's true marker as a boxed Boolean. create() always returns one shared
 * instance, which InstanceHolder builds lazily on first access, and get() simply delegates to
 * KeyModule.provide() on every call.
 */
package com.brinolix.client.feature.fund.payout;

import dagger.internal.Factory;

public final class PayoutAccountsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PayoutAccountsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PayoutAccountsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final PayoutAccountsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PayoutAccountsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
