/*
 * Holds the fully qualified class name that serves as the lazy key for the BindsModule map entry.
 */
package com.brinolix.client.core.push;

public final class PushLinksViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**Fully qualified name of the class used as the lazy map key.*/
  public static String lazyClassKeyName = "com.brinolix.client.core.push.PushLinksViewModel";

  static PushLinksViewModel keepFieldType;
}
