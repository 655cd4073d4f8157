/*
 * Key data for the ViewModel binding. The string must track InstrumentInfoViewModel's fully
 * qualified name exactly, or a rename or package move leaves the key pointing nowhere.
 */
package com.brinolix.client.feature.trade.symbols;

public final class InstrumentInfoViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Reference to {@link InstrumentInfoViewModel} kept for the lazy class key.
   */
  static InstrumentInfoViewModel keepFieldType = null;

  /**
   * Name of the class used as the lazy map key.
   */
  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.symbols.InstrumentInfoViewModel";
}
