/*
 * Holds the class-name string keying the AppUpdateViewModel ViewModel binding.
 */
package com.brinolix.client.core.update.ui;

public final class AppUpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AppUpdateViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.core.update.ui.AppUpdateViewModel";
}
