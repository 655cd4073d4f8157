/*
 * Holds the string map key, which must equal PayoutAccountsViewModel's fully qualified class name.
 */
package com.brinolix.client.feature.fund.payout;

public final class PayoutAccountsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PayoutAccountsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.fund.payout.PayoutAccountsViewModel";
}
