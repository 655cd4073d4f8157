/*
 * Names LegalDocumentsViewModel as the string key of the BindsModule entry, and the typed field
 * keeps the class referenced.
 */
package com.brinolix.client.feature.profile.legal;

public final class LegalDocumentsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static LegalDocumentsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.legal.LegalDocumentsViewModel";
}
