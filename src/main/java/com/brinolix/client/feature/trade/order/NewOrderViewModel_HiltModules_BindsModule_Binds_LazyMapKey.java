/*
 * Gives the BindsModule map key as NewOrderViewModel's fully qualified name, which must keep
 * matching the class.
 */
package com.brinolix.client.feature.trade.order;

public final class NewOrderViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static NewOrderViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.trade.order.NewOrderViewModel";
}
