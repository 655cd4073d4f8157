/*
 * Provides KeyModule's always-true entry for DepositFormViewModel through one shared factory
 * instance.
 */
package com.brinolix.client.feature.fund.deposit;

import dagger.internal.Factory;

public final class DepositFormViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DepositFormViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DepositFormViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers creating that instance until create first reads it, using Java class
   * initialization, which the JVM runs once.
   */
  private static final class InstanceHolder {
    static final DepositFormViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DepositFormViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
