/*
 * Holds the fully qualified name of TwoFactorViewModel as the string key for the KeyModule provide
 * map entry.
 */
package com.brinolix.client.feature.profile.security;

public final class TwoFactorViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TwoFactorViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.security.TwoFactorViewModel";
}
