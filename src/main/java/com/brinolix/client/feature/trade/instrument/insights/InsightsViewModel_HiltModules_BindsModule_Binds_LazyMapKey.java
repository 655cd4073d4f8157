/*
 * A string name that matches the class in the binds entry's key.
 */
package com.brinolix.client.feature.trade.instrument.insights;

/**
 * Holds the class name used as the lazy map key for the binding.
 */
public final class InsightsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Never assigned here; its declared type is the only tie to the class.
   */
  static InsightsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.instrument.insights.InsightsViewModel";
}
