/*
 * Supplies KeyModule's constant true flag through a single shared factory, since the result needs
 * no dependencies.
 */
package com.brinolix.client.core.push;

import dagger.internal.Factory;

public final class PushLinksViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PushLinksViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PushLinksViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder delays building the shared instance until create() first runs, and JVM class
   * initialization makes that happen once.
   */
  private static final class InstanceHolder {
    static final PushLinksViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PushLinksViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
