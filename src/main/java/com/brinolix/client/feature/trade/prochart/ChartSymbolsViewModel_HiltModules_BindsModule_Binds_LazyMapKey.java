/*
 * Key data for the ViewModel map binding. lazyClassKeyName must match ChartSymbolsViewModel's
 * fully qualified name, or renaming or moving the class breaks the key.
 */
package com.brinolix.client.feature.trade.prochart;

public final class ChartSymbolsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Reference to {@link ChartSymbolsViewModel} kept for the lazy class key.
   */
  static ChartSymbolsViewModel keepFieldType = null;

  /**
   * Name of the class used as the lazy map key.
   */
  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.prochart.ChartSymbolsViewModel";
}
