/*
 * Holds the fully qualified class name used as the lazy map key for BindsModule's
 * PendingOrderViewModel binding.
 */
package com.brinolix.client.feature.trade.portfolio;

public final class PendingOrderViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.portfolio.PendingOrderViewModel";

  static PendingOrderViewModel keepFieldType;
}
