/*
 * Key data for the marker binding. Its class name string must match both
 * TerminalSettingsViewModel's fully qualified name and the ViewModel binding's key name.
 */
package com.brinolix.client.feature.trade.settings;

public final class TerminalSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Reference to {@link TerminalSettingsViewModel} kept for the lazy class key.
   */
  static TerminalSettingsViewModel keepFieldType = null;

  /**
   * Name of the class used as the lazy map key.
   */
  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.settings.TerminalSettingsViewModel";
}
