/*
 * Names PersonalDetailsViewModel as the string key of the BindsModule entry, and the typed field
 * keeps that class referenced.
 */
package com.brinolix.client.feature.profile.details;

public final class PersonalDetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PersonalDetailsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.details.PersonalDetailsViewModel";
}
