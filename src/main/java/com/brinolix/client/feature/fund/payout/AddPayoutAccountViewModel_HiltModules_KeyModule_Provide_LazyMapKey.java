/*
 * Holds the string map key, which must equal AddPayoutAccountViewModel's fully qualified class
 * name.
 */
package com.brinolix.client.feature.fund.payout;

public final class AddPayoutAccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AddPayoutAccountViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.fund.payout.AddPayoutAccountViewModel";
}
