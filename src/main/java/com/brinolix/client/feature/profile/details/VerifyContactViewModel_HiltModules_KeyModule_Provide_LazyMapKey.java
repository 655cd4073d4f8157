/*
 * Names VerifyContactViewModel as the string key of the KeyModule entry, and the typed field keeps
 * the class referenced.
 */
package com.brinolix.client.feature.profile.details;

public final class VerifyContactViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static VerifyContactViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.details.VerifyContactViewModel";
}
