/*
 * Holds the lazy key's class-name string for the BindsModule entry, plus a static SignalsViewModel
 * field.
 */
package com.brinolix.client.feature.discover.signals;

public final class SignalsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SignalsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.discover.signals.SignalsViewModel";
}
