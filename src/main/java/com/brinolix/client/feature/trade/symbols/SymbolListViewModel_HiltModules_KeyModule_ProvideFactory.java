/*
 * Returns the marker value for SymbolListViewModel's key. get and provide both delegate to
 * KeyModule.provide, which always returns true.
 */
package com.brinolix.client.feature.trade.symbols;

import dagger.internal.Factory;

public final class SymbolListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SymbolListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SymbolListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers creating the one shared factory until create first runs. After that, the
   * same instance is always returned.
   */
  private static final class InstanceHolder {
    static final SymbolListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SymbolListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
