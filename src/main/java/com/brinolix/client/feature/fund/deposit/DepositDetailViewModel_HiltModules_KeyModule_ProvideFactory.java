/*
 * Provides the Boolean entry that KeyModule adds for DepositDetailViewModel, always true, through
 * a single shared factory.
 */
package com.brinolix.client.feature.fund.deposit;

import dagger.internal.Factory;

public final class DepositDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DepositDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DepositDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class creates the shared instance only on first access through create, relying on
   * Java's lazy class initialization.
   */
  private static final class InstanceHolder {
    static final DepositDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DepositDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
