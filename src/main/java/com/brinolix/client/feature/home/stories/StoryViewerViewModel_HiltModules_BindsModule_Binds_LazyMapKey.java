/*
 * Stores the BindsModule entry's class key as a string, beside a field of that type.
 */
package com.brinolix.client.feature.home.stories;

public final class StoryViewerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.home.stories.StoryViewerViewModel";

  static StoryViewerViewModel keepFieldType;
}
