/*
 * Holds the class name string used as the lazy map key for KeyModule's provide entry, identical to
 * the BindsModule key.
 */
package com.brinolix.client.feature.fund.deposit;

public final class DepositDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DepositDetailViewModel keepFieldType;

  public static String lazyClassKeyName =
      "com.brinolix.client.feature.fund.deposit.DepositDetailViewModel";
}
