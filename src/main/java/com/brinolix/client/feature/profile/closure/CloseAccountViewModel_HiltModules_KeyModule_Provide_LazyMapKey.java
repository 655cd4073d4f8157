/*
 * Holds the same class-name key as the BindsModule key holder, here for KeyModule's Boolean map
 * entry.
 */
package com.brinolix.client.feature.profile.closure;

public final class CloseAccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.closure.CloseAccountViewModel";

  static CloseAccountViewModel keepFieldType;
}
