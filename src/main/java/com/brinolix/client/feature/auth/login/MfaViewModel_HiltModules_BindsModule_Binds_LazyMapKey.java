/*
 * Names the lazy map key for MfaViewModel's ViewModel binding; the typed field references that
 * class.
 */
package com.brinolix.client.feature.auth.login;

public final class MfaViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.auth.login.MfaViewModel";

  static MfaViewModel keepFieldType;
}
