/*
 * Supplies the FundViewModel class name used as the BindsModule map key.
 */
package com.brinolix.client.feature.fund;

public final class FundViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.fund.FundViewModel";

  static FundViewModel keepFieldType;
}
