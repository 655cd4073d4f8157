/*
 * Holds the class name that serves as the lazy map key for KeyModule's entry, together with a
 * field typed as InstrumentViewModel.
 */
package com.brinolix.client.feature.trade.instrument;

/**
 * Stores the key for a Hilt lazy injection Map binding entry.
 */
public final class InstrumentViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static InstrumentViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.instrument.InstrumentViewModel";
}
