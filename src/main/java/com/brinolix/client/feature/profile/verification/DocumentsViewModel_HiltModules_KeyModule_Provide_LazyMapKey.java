/*
 * Spells out the KeyModule map key for DocumentsViewModel as a string so its Boolean entry can be
 * found by name. The typed field ties that name to the class.
 */
package com.brinolix.client.feature.profile.verification;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DocumentsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Keeps a reference to the view model type.
   */
  static DocumentsViewModel keepFieldType;

  /**
   * The fully qualified class name that we used in this generated code.
   */
  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.verification.DocumentsViewModel";
}
