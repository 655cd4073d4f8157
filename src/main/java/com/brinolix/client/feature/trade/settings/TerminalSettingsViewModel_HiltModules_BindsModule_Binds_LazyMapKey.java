/*
 * Key data for the ViewModel map binding. lazyClassKeyName must equal TerminalSettingsViewModel's
 * fully qualified name, so moving or renaming the class requires updating it.
 */
package com.brinolix.client.feature.trade.settings;

public final class TerminalSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Reference to {@link TerminalSettingsViewModel} kept for the lazy class key.
   */
  static TerminalSettingsViewModel keepFieldType = null;

  /**
   * Name of the class used as the lazy map key.
   */
  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.settings.TerminalSettingsViewModel";
}
