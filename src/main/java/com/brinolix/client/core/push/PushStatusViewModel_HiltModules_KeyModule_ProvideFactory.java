/*
 * Supplies the Boolean map entry for the status view model's key module by delegating to
 * KeyModule.provide, and returns one shared, stateless factory from create.
 */
package com.brinolix.client.core.push;

import dagger.internal.Factory;

public final class PushStatusViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PushStatusViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PushStatusViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on first access, so INSTANCE is built only when create
   * is first called.
   */
  private static final class InstanceHolder {
    static final PushStatusViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PushStatusViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
