/*
 * Gives the class name, as a string, that the lazy key of KeyModule's boolean entry stands for.
 */
package com.brinolix.client.feature.home;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static HomeViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.brinolix.client.feature.home.HomeViewModel";
}
