/*
 * Gives the class name, as a string, that the lazy key of BindsModule's binding stands for.
 */
package com.brinolix.client.feature.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static HomeViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.brinolix.client.feature.home.HomeViewModel";
}
