/*
 * Records AuthGateViewModel's class name as the lazy key for the BindsModule map entry.
 */
package com.brinolix.client.feature.auth.gate;

public final class AuthGateViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.auth.gate.AuthGateViewModel";

  static AuthGateViewModel keepFieldType;
}
