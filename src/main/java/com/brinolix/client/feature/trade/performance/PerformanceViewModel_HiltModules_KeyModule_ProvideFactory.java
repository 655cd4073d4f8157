/*
 * Supplies the KeyModule's Boolean map entry for PerformanceViewModel, always true, via
 * KeyModule.provide(). create() returns one shared instance from a nested holder class, built on
 * first access and reused afterwards.
 */
package com.brinolix.client.feature.trade.performance;

import dagger.internal.Factory;

public final class PerformanceViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PerformanceViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PerformanceViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final PerformanceViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PerformanceViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
