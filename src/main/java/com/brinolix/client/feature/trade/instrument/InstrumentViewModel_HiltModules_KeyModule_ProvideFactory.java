/*
 * Dagger factory for KeyModule's Boolean map entry; get always returns provide(), which forwards
 * to KeyModule.provide and so yields true.
 */
package com.brinolix.client.feature.trade.instrument;

import dagger.internal.Factory;

public final class InstrumentViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static InstrumentViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every caller receives one shared instance, created on first access because the nested holder
    // class is only initialized when first used.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InstrumentViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final InstrumentViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InstrumentViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
