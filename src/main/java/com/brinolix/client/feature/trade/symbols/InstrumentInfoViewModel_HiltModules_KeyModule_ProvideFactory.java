/*
 * Serves the marker value for InstrumentInfoViewModel's key. Both get and provide end in
 * KeyModule.provide, so the answer is always true.
 */
package com.brinolix.client.feature.trade.symbols;

import dagger.internal.Factory;

public final class InstrumentInfoViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static InstrumentInfoViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InstrumentInfoViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The single factory is built when this holder class is first initialized, which happens on the
   * first create call. Every later call gets the same object.
   */
  private static final class InstanceHolder {
    static final InstrumentInfoViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InstrumentInfoViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
