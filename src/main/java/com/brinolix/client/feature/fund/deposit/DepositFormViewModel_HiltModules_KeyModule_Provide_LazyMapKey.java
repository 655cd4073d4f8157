/*
 * Holds the class name string used as KeyModule's lazy map key for DepositFormViewModel, identical
 * to BindsModule's.
 */
package com.brinolix.client.feature.fund.deposit;

public final class DepositFormViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DepositFormViewModel keepFieldType;

  public static String lazyClassKeyName =
      "com.brinolix.client.feature.fund.deposit.DepositFormViewModel";
}
