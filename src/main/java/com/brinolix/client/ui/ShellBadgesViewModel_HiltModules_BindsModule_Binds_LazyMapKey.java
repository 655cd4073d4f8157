/*
 * Holds the class-name string that serves as BindsModule's lazy map key for ShellBadgesViewModel.
 */
package com.brinolix.client.ui;

public final class ShellBadgesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.ui.ShellBadgesViewModel";

  static ShellBadgesViewModel keepFieldType;
}
