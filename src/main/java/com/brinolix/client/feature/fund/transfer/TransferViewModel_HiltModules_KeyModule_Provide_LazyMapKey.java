/*
 * Holds TransferViewModel's fully qualified name as the string map key, beside a static field
 * typed with that class.
 */
package com.brinolix.client.feature.fund.transfer;

public final class TransferViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TransferViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.fund.transfer.TransferViewModel";
}
