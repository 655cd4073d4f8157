/*
 * Holds the fully qualified class name used as the lazy map key for KeyModule's
 * PendingOrderViewModel entry.
 */
package com.brinolix.client.feature.trade.portfolio;

public final class PendingOrderViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.portfolio.PendingOrderViewModel";

  static PendingOrderViewModel keepFieldType;
}
