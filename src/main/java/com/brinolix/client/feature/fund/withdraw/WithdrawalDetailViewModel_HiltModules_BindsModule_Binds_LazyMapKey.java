/*
 * Holds WithdrawalDetailViewModel's fully qualified name as the string map key, beside a static
 * field typed with that class.
 */
package com.brinolix.client.feature.fund.withdraw;

public final class WithdrawalDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static WithdrawalDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.fund.withdraw.WithdrawalDetailViewModel";
}
