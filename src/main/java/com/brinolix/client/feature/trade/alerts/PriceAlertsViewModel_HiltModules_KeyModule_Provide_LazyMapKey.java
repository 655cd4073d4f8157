/*
 * Records the lazy map key that belongs to the KeyModule entry for PriceAlertsViewModel.
 */
package com.brinolix.client.feature.trade.alerts;

public final class PriceAlertsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * This typed static field keeps PriceAlertsViewModel referenced, even though the key is only a
   * string.
   */
  @SuppressWarnings("unused")
  static PriceAlertsViewModel keepFieldType;

  // Fully qualified name of the view model class, used as the lazy map key.
  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.alerts.PriceAlertsViewModel";
}
