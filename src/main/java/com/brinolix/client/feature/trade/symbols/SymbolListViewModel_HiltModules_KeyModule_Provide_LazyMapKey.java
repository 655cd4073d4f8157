/*
 * Key data for the marker binding. The string must stay identical to SymbolListViewModel's fully
 * qualified name and to the ViewModel binding's key name.
 */
package com.brinolix.client.feature.trade.symbols;

public final class SymbolListViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Reference to {@link SymbolListViewModel} kept for the lazy class key.
   */
  static SymbolListViewModel keepFieldType = null;

  /**
   * Name of the class used as the lazy map key.
   */
  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.symbols.SymbolListViewModel";
}
