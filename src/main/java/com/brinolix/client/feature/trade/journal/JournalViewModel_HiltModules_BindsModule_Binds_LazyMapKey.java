/*
 * The class named in the binds entry's key, given as a string.
 */
package com.brinolix.client.feature.trade.journal;

/**
 * Holds the class name used as the lazy map key for the binding.
 */
public final class JournalViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Never assigned here; only its declared type matters.
   */
  static JournalViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.journal.JournalViewModel";
}
