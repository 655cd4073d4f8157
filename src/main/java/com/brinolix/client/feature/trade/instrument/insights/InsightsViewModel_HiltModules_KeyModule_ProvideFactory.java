/*
 * Dagger factory for KeyModule's boolean entry, keeping a single shared instance and routing get
 * through provide to KeyModule.provide, so it always yields true.
 */
package com.brinolix.client.feature.trade.instrument.insights;

import dagger.internal.Factory;

public final class InsightsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static InsightsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InsightsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class builds INSTANCE on first use, so every call to create returns the same
   * object.
   */
  private static final class InstanceHolder {
    static final InsightsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InsightsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
