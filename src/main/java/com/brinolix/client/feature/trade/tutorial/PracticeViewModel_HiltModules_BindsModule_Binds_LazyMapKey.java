/*
 * Holds the string form of the lazy class key used by BindsModule.binds, which names
 * PracticeViewModel.
 */
package com.brinolix.client.feature.trade.tutorial;

public final class PracticeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PracticeViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.tutorial.PracticeViewModel";
}
