/*
 * Names the lazy map key for LoginViewModel's ViewModel binding; the typed field references that
 * class.
 */
package com.brinolix.client.feature.auth.login;

public final class LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.auth.login.LoginViewModel";

  static LoginViewModel keepFieldType;
}
