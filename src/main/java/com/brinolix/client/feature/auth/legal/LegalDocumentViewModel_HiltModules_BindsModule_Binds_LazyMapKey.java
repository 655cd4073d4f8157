/*
 * Records LegalDocumentViewModel's class name as the lazy key for the BindsModule map entry.
 */
package com.brinolix.client.feature.auth.legal;

public final class LegalDocumentViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.auth.legal.LegalDocumentViewModel";

  static LegalDocumentViewModel keepFieldType;
}
