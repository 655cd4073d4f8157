/*
 * Supplies the Boolean that KeyModule contributes for CloseAccountViewModel by delegating to
 * KeyModule.provide(), and hands out one shared factory instance through a holder class.
 */
package com.brinolix.client.feature.profile.closure;

import dagger.internal.Factory;

public final class CloseAccountViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive true returned by provide() into a Boolean.
    return provide();
  }

  public static CloseAccountViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CloseAccountViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder is initialized only on first access from create(), and JVM class
   * initialization makes that single instance visible to all threads.
   */
  private static final class InstanceHolder {
    static final CloseAccountViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CloseAccountViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
