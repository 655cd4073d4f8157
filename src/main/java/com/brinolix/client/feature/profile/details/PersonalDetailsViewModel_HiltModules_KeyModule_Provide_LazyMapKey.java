/*
 * Names PersonalDetailsViewModel as the string key of the KeyModule entry, and the typed field
 * keeps the class referenced.
 */
package com.brinolix.client.feature.profile.details;

public final class PersonalDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PersonalDetailsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.details.PersonalDetailsViewModel";
}
