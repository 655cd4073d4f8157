/*
 * Names ForgotPasswordViewModel for BindsModule's lazy map key; the string and the field's type
 * refer to the same class, so a rename must update both.
 */
package com.brinolix.client.feature.auth.password;

public final class ForgotPasswordViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps a reference to the view model type.
  static ForgotPasswordViewModel keepFieldType;

  /**
   * The lazy class name for use in the {@link dagger.multibindings.LazyClassKey} map key.
   */
  public static String lazyClassKeyName = "com.brinolix.client.feature.auth.password.ForgotPasswordViewModel";
}
