/*
 * Serves the KeyModule flag for LegalDocumentsViewModel. get boxes the value from
 * KeyModule.provide, which is always true, and create returns one shared stateless instance.
 */
package com.brinolix.client.feature.profile.legal;

import dagger.internal.Factory;

public final class LegalDocumentsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LegalDocumentsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LegalDocumentsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * This static field is initialised only when the holder class is first used, which gives a
     * lazy singleton without locking.
     */
    static final LegalDocumentsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LegalDocumentsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
