/*
 * Dagger factory for the boolean entry in KeyModule, using one shared instance and delegating get
 * and provide to KeyModule.provide, which always returns true.
 */
package com.brinolix.client.feature.trade.journal;

import dagger.internal.Factory;

public final class JournalViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static JournalViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return JournalViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created when create first touches the holder and is then reused on every later
   * call.
   */
  private static final class InstanceHolder {
    static final JournalViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new JournalViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
