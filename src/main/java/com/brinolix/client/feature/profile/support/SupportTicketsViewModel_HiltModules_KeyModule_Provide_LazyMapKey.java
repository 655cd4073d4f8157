/*
 * Keeps the class name used as the lazy key for SupportTicketsViewModel's KeyModule binding.
 */
package com.brinolix.client.feature.profile.support;

public final class SupportTicketsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SupportTicketsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.support.SupportTicketsViewModel";
}
