/*
 * Supplies the Boolean map entry for the push prompt view model's key module by delegating to
 * KeyModule.provide, and hands every caller one shared, stateless factory.
 */
package com.brinolix.client.core.push;

import dagger.internal.Factory;

public final class PushPromptViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PushPromptViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PushPromptViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on first use, so INSTANCE is built only when create is
   * first called.
   */
  private static final class InstanceHolder {
    static final PushPromptViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PushPromptViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
