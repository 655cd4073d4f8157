/*
 * Pairs PushStatusViewModel with its fully qualified name, the string the key module's lazy class
 * key uses.
 */
package com.brinolix.client.core.push;

/**
 * A keep field type to ensure the associated key's type is compiled and not stripped.
 */
public final class PushStatusViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PushStatusViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.core.push.PushStatusViewModel";
}
