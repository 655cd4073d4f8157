/*
 * Supplies the FundViewModel class name used as the KeyModule map key.
 */
package com.brinolix.client.feature.fund;

public final class FundViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.fund.FundViewModel";

  static FundViewModel keepFieldType;
}
