/*
 * Gives the KeyModule map key as NewOrderViewModel's fully qualified name, which must keep
 * matching the class.
 */
package com.brinolix.client.feature.trade.order;

public final class NewOrderViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static NewOrderViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.order.NewOrderViewModel";
}
