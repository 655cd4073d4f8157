/*
 * Holds the class-name string used as the lazy map key for CloseAccountViewModel in BindsModule.
 */
package com.brinolix.client.feature.profile.closure;

public final class CloseAccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Written as a literal, so it must be updated if the view model is renamed or moved.
   */
  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.closure.CloseAccountViewModel";

  static CloseAccountViewModel keepFieldType;
}
