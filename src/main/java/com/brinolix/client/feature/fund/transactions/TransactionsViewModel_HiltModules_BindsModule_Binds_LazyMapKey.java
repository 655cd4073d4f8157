/*
 * Holds the string map key, which must equal TransactionsViewModel's fully qualified class name.
 */
package com.brinolix.client.feature.fund.transactions;

public final class TransactionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TransactionsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.fund.transactions.TransactionsViewModel";
}
