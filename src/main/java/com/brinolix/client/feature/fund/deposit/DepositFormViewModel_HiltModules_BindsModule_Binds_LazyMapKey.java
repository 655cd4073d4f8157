/*
 * Holds the fully qualified class name used as the lazy map key for BindsModule's
 * DepositFormViewModel entry.
 */
package com.brinolix.client.feature.fund.deposit;

public final class DepositFormViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DepositFormViewModel keepFieldType;

  public static String lazyClassKeyName =
      "com.brinolix.client.feature.fund.deposit.DepositFormViewModel";
}
