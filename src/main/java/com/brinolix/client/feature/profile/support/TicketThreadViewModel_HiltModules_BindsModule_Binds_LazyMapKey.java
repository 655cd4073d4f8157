/*
 * Keeps the class name used as the lazy key for TicketThreadViewModel's BindsModule binding.
 */
package com.brinolix.client.feature.profile.support;

public final class TicketThreadViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TicketThreadViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.support.TicketThreadViewModel";
}
