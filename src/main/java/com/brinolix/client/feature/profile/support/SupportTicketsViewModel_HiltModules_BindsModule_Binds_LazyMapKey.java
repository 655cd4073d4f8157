/*
 * Keeps the class name used as the lazy key for SupportTicketsViewModel's BindsModule binding.
 */
package com.brinolix.client.feature.profile.support;

public final class SupportTicketsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SupportTicketsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.support.SupportTicketsViewModel";
}
