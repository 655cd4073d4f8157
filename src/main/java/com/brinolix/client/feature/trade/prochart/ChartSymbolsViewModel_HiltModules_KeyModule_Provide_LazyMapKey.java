/*
 * Key data for the boolean marker binding. Its lazyClassKeyName must stay identical to the
 * ViewModel binding's name and to ChartSymbolsViewModel's fully qualified name.
 */
package com.brinolix.client.feature.trade.prochart;

public final class ChartSymbolsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Reference to {@link ChartSymbolsViewModel} kept for the lazy class key.
   */
  static ChartSymbolsViewModel keepFieldType = null;

  /**
   * Name of the class used as the lazy map key.
   */
  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.prochart.ChartSymbolsViewModel";
}
