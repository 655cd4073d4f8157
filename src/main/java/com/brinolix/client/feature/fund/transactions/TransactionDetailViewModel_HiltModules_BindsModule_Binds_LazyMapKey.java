/*
 * Holds the string map key, which must equal TransactionDetailViewModel's fully qualified class
 * name.
 */
package com.brinolix.client.feature.fund.transactions;

public final class TransactionDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TransactionDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.fund.transactions.TransactionDetailViewModel";
}
