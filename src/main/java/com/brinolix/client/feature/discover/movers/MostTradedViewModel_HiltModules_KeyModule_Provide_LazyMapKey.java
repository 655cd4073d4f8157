/*
 * Keeps the map-key class name for the KeyModule entry, with a field typed as the view model so
 * the class stays referenced.
 */
package com.brinolix.client.feature.discover.movers;

public final class MostTradedViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MostTradedViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.discover.movers.MostTradedViewModel";
}
