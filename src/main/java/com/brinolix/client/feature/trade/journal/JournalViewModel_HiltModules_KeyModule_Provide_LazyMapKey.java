/*
 * Gives, as a string, the class named in KeyModule's key.
 */
package com.brinolix.client.feature.trade.journal;

/**
 * Holds the class name used as the lazy map key for the binding.
 */
public final class JournalViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Never assigned here; only its declared type matters.
   */
  static JournalViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.journal.JournalViewModel";
}
