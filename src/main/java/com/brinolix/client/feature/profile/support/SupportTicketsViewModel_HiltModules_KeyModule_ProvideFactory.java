/*
 * Serves KeyModule's true marker for SupportTicketsViewModel as a Dagger Factory. get boxes the
 * result of the static provide.
 */
package com.brinolix.client.feature.profile.support;

import dagger.internal.Factory;

public final class SupportTicketsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SupportTicketsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every caller gets the same stateless instance, which the holder class creates the first time
    // it is used.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SupportTicketsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SupportTicketsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SupportTicketsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
