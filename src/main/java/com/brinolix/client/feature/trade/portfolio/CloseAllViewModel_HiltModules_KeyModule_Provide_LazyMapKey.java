/*
 * Holds the fully qualified class name used as the lazy map key for KeyModule's CloseAllViewModel
 * entry.
 */
package com.brinolix.client.feature.trade.portfolio;

public final class CloseAllViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.portfolio.CloseAllViewModel";

  static CloseAllViewModel keepFieldType;
}
