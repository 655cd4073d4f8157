/*
 * Spells out the BindsModule map key for DocumentsViewModel as a string so it can be matched by
 * name. The typed field ties that name to the class.
 */
package com.brinolix.client.feature.profile.verification;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DocumentsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Keeps a reference to the view model type.
   */
  static DocumentsViewModel keepFieldType;

  /**
   * The fully qualified class name that we used in this generated code.
   */
  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.verification.DocumentsViewModel";
}
