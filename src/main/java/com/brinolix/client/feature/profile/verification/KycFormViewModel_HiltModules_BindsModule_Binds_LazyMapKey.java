/*
 * Holds the BindsModule map key for KycFormViewModel as a name string so it can be matched without
 * the class itself. The typed field binds the name to the class.
 */
package com.brinolix.client.feature.profile.verification;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class KycFormViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Keeps a reference to the view model type.
   */
  static KycFormViewModel keepFieldType;

  /**
   * The fully qualified class name that we used in this generated code.
   */
  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.verification.KycFormViewModel";
}
