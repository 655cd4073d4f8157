/*
 * Keeps the class name used as the lazy key for TicketThreadViewModel's KeyModule binding.
 */
package com.brinolix.client.feature.profile.support;

public final class TicketThreadViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static TicketThreadViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.support.TicketThreadViewModel";
}
