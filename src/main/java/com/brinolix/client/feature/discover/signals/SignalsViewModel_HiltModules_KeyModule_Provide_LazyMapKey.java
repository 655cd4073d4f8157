/*
 * Stores the lazy key name for the KeyModule entry and a field of type SignalsViewModel.
 */
package com.brinolix.client.feature.discover.signals;

public final class SignalsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SignalsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.discover.signals.SignalsViewModel";
}
