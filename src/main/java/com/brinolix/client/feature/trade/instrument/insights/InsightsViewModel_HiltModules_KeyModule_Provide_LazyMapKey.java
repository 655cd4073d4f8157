/*
 * Gives, as a plain string, the class named in KeyModule's key.
 */
package com.brinolix.client.feature.trade.instrument.insights;

/**
 * Holds the class name used as the lazy map key for the binding.
 */
public final class InsightsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Never assigned here; it exists only for its declared type.
   */
  static InsightsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.instrument.insights.InsightsViewModel";
}
