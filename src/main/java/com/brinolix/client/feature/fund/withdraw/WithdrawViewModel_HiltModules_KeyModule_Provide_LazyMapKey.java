/*
 * Holds WithdrawViewModel's fully qualified name as the string map key, beside a static field
 * typed with that class.
 */
package com.brinolix.client.feature.fund.withdraw;

public final class WithdrawViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static WithdrawViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.fund.withdraw.WithdrawViewModel";
}
