/*
 * Carries the lazy key name for the KeyModule entry, plus a static field typed as
 * TopMoversViewModel.
 */
package com.brinolix.client.feature.discover.movers;

public final class TopMoversViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TopMoversViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.discover.movers.TopMoversViewModel";
}
