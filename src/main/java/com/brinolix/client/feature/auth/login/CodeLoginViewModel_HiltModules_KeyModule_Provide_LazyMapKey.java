/*
 * Names the lazy map key for CodeLoginViewModel's true-marker binding; the typed field references
 * that class.
 */
package com.brinolix.client.feature.auth.login;

public final class CodeLoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.auth.login.CodeLoginViewModel";

  static CodeLoginViewModel keepFieldType;
}
