/*
 * Holds the string form of the lazy class key used by KeyModule.provide; it names the same class
 * as the binds entry.
 */
package com.brinolix.client.feature.trade.tutorial;

public final class PracticeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PracticeViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.tutorial.PracticeViewModel";
}
