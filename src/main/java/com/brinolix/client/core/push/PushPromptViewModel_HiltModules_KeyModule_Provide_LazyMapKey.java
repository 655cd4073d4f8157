/*
 * Pairs PushPromptViewModel with its fully qualified name, the string a lazy class key uses as its
 * map key.
 */
package com.brinolix.client.core.push;

/**
 * A keep field type to ensure the associated key's type is compiled and not stripped.
 */
public final class PushPromptViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PushPromptViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.core.push.PushPromptViewModel";
}
