/*
 * Holds the class-name string that serves as KeyModule's lazy map key for ShellBadgesViewModel.
 */
package com.brinolix.client.ui;

public final class ShellBadgesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.ui.ShellBadgesViewModel";

  static ShellBadgesViewModel keepFieldType;
}
