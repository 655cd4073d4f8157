/*
 * Keeps the class name used as the lazy key for NewTicketViewModel's KeyModule binding.
 */
package com.brinolix.client.feature.profile.support;

public final class NewTicketViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static NewTicketViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.support.NewTicketViewModel";
}
