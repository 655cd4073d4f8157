/*
 * Provides the boolean marker for TerminalSettingsViewModel's key. get and the static provide both
 * defer to KeyModule.provide, so the result is always true.
 */
package com.brinolix.client.feature.trade.settings;

import dagger.internal.Factory;

public final class TerminalSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TerminalSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TerminalSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: the single factory instance is created the first time create touches this class
   * and is reused by every later call.
   */
  private static final class InstanceHolder {
    static final TerminalSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TerminalSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
