/*
 * Holds the fully qualified name of ChangePasswordViewModel as the string key for the BindsModule
 * binds map entry.
 */
package com.brinolix.client.feature.profile.security;

public final class ChangePasswordViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ChangePasswordViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.security.ChangePasswordViewModel";
}
