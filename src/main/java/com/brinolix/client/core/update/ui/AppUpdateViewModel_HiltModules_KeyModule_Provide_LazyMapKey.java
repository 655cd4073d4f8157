/*
 * Holds the class-name string keying the KeyModule's AppUpdateViewModel entry.
 */
package com.brinolix.client.core.update.ui;

public final class AppUpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AppUpdateViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.core.update.ui.AppUpdateViewModel";
}
