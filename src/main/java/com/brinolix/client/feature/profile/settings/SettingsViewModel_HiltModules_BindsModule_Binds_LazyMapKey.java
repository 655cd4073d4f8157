/*
 * Holds the fully qualified name of SettingsViewModel as the string key for the BindsModule binds
 * map entry.
 */
package com.brinolix.client.feature.profile.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.settings.SettingsViewModel";
}
