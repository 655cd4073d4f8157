/*
 * Holds the class-name string used as the lazy map key for the binds entry, plus a typed field
 * that keeps the class referenced.
 */
package com.brinolix.client.feature.auth.passcode;

public final class CreatePasscodeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.auth.passcode.CreatePasscodeViewModel";

  static CreatePasscodeViewModel keepFieldType;
}
