/*
 * Gives the BindsModule map key as PerformanceViewModel's fully qualified name, which must keep
 * matching the class if it moves.
 */
package com.brinolix.client.feature.trade.performance;

public final class PerformanceViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PerformanceViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.performance.PerformanceViewModel";
}
