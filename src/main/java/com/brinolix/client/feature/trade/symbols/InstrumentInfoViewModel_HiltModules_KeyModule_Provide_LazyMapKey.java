/*
 * Key data for the marker binding. The name must stay equal to InstrumentInfoViewModel's fully
 * qualified name and to the ViewModel binding's string.
 */
package com.brinolix.client.feature.trade.symbols;

public final class InstrumentInfoViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Reference to {@link InstrumentInfoViewModel} kept for the lazy class key.
   */
  static InstrumentInfoViewModel keepFieldType = null;

  /**
   * Name of the class used as the lazy map key.
   */
  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.symbols.InstrumentInfoViewModel";
}
