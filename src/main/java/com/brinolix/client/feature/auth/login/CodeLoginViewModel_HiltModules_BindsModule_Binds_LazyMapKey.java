/*
 * Names the lazy map key for the ViewModel binding; the typed field references that class.
 */
package com.brinolix.client.feature.auth.login;

public final class CodeLoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.auth.login.CodeLoginViewModel";

  static CodeLoginViewModel keepFieldType;
}
