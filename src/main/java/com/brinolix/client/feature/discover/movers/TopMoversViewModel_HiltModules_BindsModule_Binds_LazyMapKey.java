/*
 * Stores the fully qualified class name used as the lazy key for the BindsModule entry, with a
 * typed field referencing the view model.
 */
package com.brinolix.client.feature.discover.movers;

public final class TopMoversViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TopMoversViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.discover.movers.TopMoversViewModel";
}
