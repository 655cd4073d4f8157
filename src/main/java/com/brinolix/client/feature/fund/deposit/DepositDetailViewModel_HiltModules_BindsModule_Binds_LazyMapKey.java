/*
 * Holds the fully qualified class name that serves as the lazy map key for BindsModule's binding.
 */
package com.brinolix.client.feature.fund.deposit;

public final class DepositDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DepositDetailViewModel keepFieldType;

  public static String lazyClassKeyName =
      "com.brinolix.client.feature.fund.deposit.DepositDetailViewModel";
}
