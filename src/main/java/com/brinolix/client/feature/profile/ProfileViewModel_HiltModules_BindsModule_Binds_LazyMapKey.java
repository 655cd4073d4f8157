/*
 * Keeps the BindsModule entry's class key as a string, beside a typed field.
 */
package com.brinolix.client.feature.profile;

public final class ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.ProfileViewModel";

  static ProfileViewModel keepFieldType;
}
