/*
 * Gives the BindsModule map key for AppropriatenessViewModel as a name string so the key can be
 * matched by name. The typed field ties that name to the real class.
 */
package com.brinolix.client.feature.profile.verification;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppropriatenessViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Keeps a reference to the view model type.
   */
  static AppropriatenessViewModel keepFieldType;

  /**
   * The fully qualified class name that we used in this generated code.
   */
  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.verification.AppropriatenessViewModel";
}
