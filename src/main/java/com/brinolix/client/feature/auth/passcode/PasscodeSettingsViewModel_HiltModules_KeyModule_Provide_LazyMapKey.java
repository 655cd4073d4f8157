/*
 * Class-name string for the KeyModule map entry, plus a typed field keeping
 * PasscodeSettingsViewModel referenced.
 */
package com.brinolix.client.feature.auth.passcode;

public final class PasscodeSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.auth.passcode.PasscodeSettingsViewModel";

  static PasscodeSettingsViewModel keepFieldType;
}
