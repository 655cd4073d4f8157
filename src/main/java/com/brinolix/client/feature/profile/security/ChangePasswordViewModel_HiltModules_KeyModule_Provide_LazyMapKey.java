/*
 * Holds the fully qualified name of ChangePasswordViewModel as the string key for the KeyModule
 * provide map entry.
 */
package com.brinolix.client.feature.profile.security;

public final class ChangePasswordViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ChangePasswordViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.security.ChangePasswordViewModel";
}
