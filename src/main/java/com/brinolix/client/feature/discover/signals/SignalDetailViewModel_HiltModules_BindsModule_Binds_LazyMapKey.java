/*
 * Keeps the class name that serves as the lazy key for the BindsModule entry, and a static field
 * of type SignalDetailViewModel.
 */
package com.brinolix.client.feature.discover.signals;

public final class SignalDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SignalDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.discover.signals.SignalDetailViewModel";
}
