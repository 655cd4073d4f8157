/*
 * Serves KeyModule's true marker for LiveChatViewModel as a Dagger Factory. get boxes the result
 * of the static provide.
 */
package com.brinolix.client.feature.profile.support.chat;

import dagger.internal.Factory;

public final class LiveChatViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LiveChatViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every caller gets the same stateless instance, which the holder class creates the first time
    // it is used.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LiveChatViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final LiveChatViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LiveChatViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
