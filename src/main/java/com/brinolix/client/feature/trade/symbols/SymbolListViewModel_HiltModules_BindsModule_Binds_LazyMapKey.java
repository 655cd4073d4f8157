/*
 * Key data for the ViewModel binding. lazyClassKeyName must equal SymbolListViewModel's fully
 * qualified name, so renaming or moving the class requires updating it.
 */
package com.brinolix.client.feature.trade.symbols;

public final class SymbolListViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Reference to {@link SymbolListViewModel} kept for the lazy class key.
   */
  static SymbolListViewModel keepFieldType = null;

  /**
   * Name of the class used as the lazy map key.
   */
  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.symbols.SymbolListViewModel";
}
