/*
 * Names LegalDocumentViewModel as the string key of the BindsModule entry, and the typed field
 * keeps the class referenced.
 */
package com.brinolix.client.feature.profile.legal;

public final class LegalDocumentViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static LegalDocumentViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.legal.LegalDocumentViewModel";
}
