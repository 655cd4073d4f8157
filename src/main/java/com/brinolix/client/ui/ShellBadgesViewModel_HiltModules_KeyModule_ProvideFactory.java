/*
 * Wraps KeyModule.provide as a stateless Factory<Boolean>. create always returns one shared
 * instance, and get() boxes the constant true from that provide.
 */
package com.brinolix.client.ui;

import dagger.internal.Factory;

public final class ShellBadgesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ShellBadgesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ShellBadgesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is created only when the holder class is first initialized, which is on the first
   * create() call.
   */
  private static final class InstanceHolder {
    static final ShellBadgesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ShellBadgesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
