/*
 * Holds the fully qualified name of SettingsViewModel as the string key for the KeyModule provide
 * map entry.
 */
package com.brinolix.client.feature.profile.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.settings.SettingsViewModel";
}
