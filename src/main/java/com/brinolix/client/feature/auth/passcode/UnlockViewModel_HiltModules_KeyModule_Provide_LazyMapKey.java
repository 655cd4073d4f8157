/*
 * Class-name string for the KeyModule map entry, plus a typed field keeping UnlockViewModel
 * referenced.
 */
package com.brinolix.client.feature.auth.passcode;

public final class UnlockViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.auth.passcode.UnlockViewModel";

  static UnlockViewModel keepFieldType;
}
