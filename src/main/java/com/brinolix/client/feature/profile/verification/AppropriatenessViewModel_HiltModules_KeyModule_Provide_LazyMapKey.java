/*
 * Names the KeyModule map key for AppropriatenessViewModel as a string so the Boolean entry can be
 * matched by name. The typed field links the name to the class.
 */
package com.brinolix.client.feature.profile.verification;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppropriatenessViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Keeps a reference to the view model type.
   */
  static AppropriatenessViewModel keepFieldType;

  /**
   * The fully qualified class name that we used in this generated code.
   */
  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.verification.AppropriatenessViewModel";
}
