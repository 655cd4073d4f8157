/*
 * Records MainViewModel's fully qualified class name as a string, matching the key under which
 * BindsModule binds it.
 */
package com.brinolix.client;

/**
 * Holds the lazy class key name for {@link MainViewModel} as bound in
 * {@link MainViewModel_HiltModules.BindsModule}.
 */
public final class MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MainViewModel keepFieldType;

  /**
   * Key for accessing the lazy class key annotation value.
   */
  public static String lazyClassKeyName = "com.brinolix.client.MainViewModel";
}
