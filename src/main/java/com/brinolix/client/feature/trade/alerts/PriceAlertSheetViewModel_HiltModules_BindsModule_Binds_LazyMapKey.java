/*
 * Records the lazy map key that belongs to the BindsModule entry for PriceAlertSheetViewModel.
 */
package com.brinolix.client.feature.trade.alerts;

public final class PriceAlertSheetViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * This typed static field keeps PriceAlertSheetViewModel referenced, even though the key itself
   * is only a string.
   */
  @SuppressWarnings("unused")
  static PriceAlertSheetViewModel keepFieldType;

  // Fully qualified name of the view model class, used as the lazy map key.
  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.alerts.PriceAlertSheetViewModel";
}
