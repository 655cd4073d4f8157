/*
 * Supplies the KeyModule map value for PriceAlertsViewModel. create always returns one shared,
 * stateless instance, and get boxes the result of provide, which is always true.
 */
package com.brinolix.client.feature.trade.alerts;

import dagger.internal.Factory;

public final class PriceAlertsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PriceAlertsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PriceAlertsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is first initialised when create runs, and class-initialisation locking makes
   * that step thread-safe.
   */
  private static final class InstanceHolder {
    static final PriceAlertsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PriceAlertsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
