/*
 * Supplies KeyModule's true flag for PendingOrderViewModel as a Dagger Factory of Boolean. get
 * boxes the static result, and create always returns one shared instance.
 */
package com.brinolix.client.feature.trade.portfolio;

import dagger.internal.Factory;

public final class PendingOrderViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PendingOrderViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PendingOrderViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building the single instance until create first touches it, and class
   * initialization runs only once.
   */
  private static final class InstanceHolder {
    static final PendingOrderViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PendingOrderViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
