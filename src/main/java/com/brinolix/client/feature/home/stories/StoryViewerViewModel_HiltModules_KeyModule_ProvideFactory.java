/*
 * Exposes KeyModule's marker value as a Factory<Boolean>, sharing one instance through create().
 * Both get() and provide() return the constant true.
 */
package com.brinolix.client.feature.home.stories;

import dagger.internal.Factory;

public final class StoryViewerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StoryViewerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StoryViewerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on the first create() call, so every caller receives the
   * same object.
   */
  private static final class InstanceHolder {
    static final StoryViewerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StoryViewerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
