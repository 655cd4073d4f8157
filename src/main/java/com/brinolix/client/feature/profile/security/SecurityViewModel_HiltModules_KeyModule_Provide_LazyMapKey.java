/*
 * Holds the fully qualified name of SecurityViewModel as the string key for the KeyModule provide
 * map entry.
 */
package com.brinolix.client.feature.profile.security;

public final class SecurityViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SecurityViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.security.SecurityViewModel";
}
