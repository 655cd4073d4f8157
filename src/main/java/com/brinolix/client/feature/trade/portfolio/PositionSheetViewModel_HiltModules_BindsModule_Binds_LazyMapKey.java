/*
 * Holds the fully qualified class name used as the lazy map key for BindsModule's
 * PositionSheetViewModel binding.
 */
package com.brinolix.client.feature.trade.portfolio;

public final class PositionSheetViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.portfolio.PositionSheetViewModel";

  static PositionSheetViewModel keepFieldType;
}
