/*
 * Holds the class-name string that serves as BindsModule's lazy map key for DrawerViewModel.
 */
package com.brinolix.client.ui.drawer;

public final class DrawerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.ui.drawer.DrawerViewModel";

  static DrawerViewModel keepFieldType;
}
