/*
 * Names LegalDocumentViewModel as the string key of the KeyModule entry, and the typed field keeps
 * the class referenced.
 */
package com.brinolix.client.feature.profile.legal;

public final class LegalDocumentViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static LegalDocumentViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.legal.LegalDocumentViewModel";
}
