/*
 * Holds the fully qualified name of TwoFactorViewModel as the string key for the BindsModule binds
 * map entry.
 */
package com.brinolix.client.feature.profile.security;

public final class TwoFactorViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TwoFactorViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.security.TwoFactorViewModel";
}
