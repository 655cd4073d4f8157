/*
 * Supplies the boolean marker for ChartSymbolsViewModel's key by delegating to KeyModule.provide,
 * so get always yields true.
 */
package com.brinolix.client.feature.trade.prochart;

import dagger.internal.Factory;

public final class ChartSymbolsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChartSymbolsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChartSymbolsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building the shared factory until create first runs. Class
   * initialization happens at most once, so only one instance is ever made.
   */
  private static final class InstanceHolder {
    static final ChartSymbolsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChartSymbolsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
