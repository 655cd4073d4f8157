/*
 * Supplies the KeyModule's Boolean map entry for NewOrderViewModel, always true, by delegating to
 * KeyModule.provide(). create() returns one shared instance held in a nested class, so that
 * instance is built on first use and reused after.
 */
package com.brinolix.client.feature.trade.order;

import dagger.internal.Factory;

public final class NewOrderViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NewOrderViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NewOrderViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final NewOrderViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NewOrderViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
