/*
 * Names DiscoverViewModel for KeyModule.provide's lazy map key; the string and the field's type
 * refer to the same class, so a rename updates both.
 */
package com.brinolix.client.feature.discover;

public final class DiscoverViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps a reference to the view model type.
  static DiscoverViewModel keepFieldType;

  /**
   * The lazy class name for use in the {@link dagger.multibindings.LazyClassKey} map key.
   */
  public static String lazyClassKeyName = "com.brinolix.client.feature.discover.DiscoverViewModel";
}
