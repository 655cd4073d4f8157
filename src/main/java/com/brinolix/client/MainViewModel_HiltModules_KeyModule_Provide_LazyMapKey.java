/*
 * Same class-name key, here for the KeyModule boolean binding.
 */
package com.brinolix.client;

public final class MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MainViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.MainViewModel";
}
