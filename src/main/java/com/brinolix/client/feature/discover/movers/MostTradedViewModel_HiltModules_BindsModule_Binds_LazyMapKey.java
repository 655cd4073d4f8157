/*
 * Holds the class-name string used as the lazy map key, plus a static field of the view model's
 * type that keeps the class referenced.
 */
package com.brinolix.client.feature.discover.movers;

public final class MostTradedViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MostTradedViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.discover.movers.MostTradedViewModel";
}
