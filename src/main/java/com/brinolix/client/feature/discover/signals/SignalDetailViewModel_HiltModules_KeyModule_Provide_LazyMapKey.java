/*
 * Provides the lazy key name for the KeyModule entry, with a field typed as SignalDetailViewModel
 * to keep that class referenced.
 */
package com.brinolix.client.feature.discover.signals;

public final class SignalDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SignalDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.discover.signals.SignalDetailViewModel";
}
