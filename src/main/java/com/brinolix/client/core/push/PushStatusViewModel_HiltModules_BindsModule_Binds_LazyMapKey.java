/*
 * Pairs PushStatusViewModel with its fully qualified name, the string the binds entry's lazy class
 * key maps on.
 */
package com.brinolix.client.core.push;

/**
 * A keep field type to ensure the associated key's type is compiled and not stripped.
 */
public final class PushStatusViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PushStatusViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.core.push.PushStatusViewModel";
}
