/*
 * Class-name string for the KeyModule map entry, plus a typed field keeping
 * CreatePasscodeViewModel referenced.
 */
package com.brinolix.client.feature.auth.passcode;

public final class CreatePasscodeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.auth.passcode.CreatePasscodeViewModel";

  static CreatePasscodeViewModel keepFieldType;
}
