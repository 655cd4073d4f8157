/*
 * Serves the KeyModule flag for LegalDocumentViewModel. get boxes the value from
 * KeyModule.provide, which is always true, and create returns a single shared instance from a
 * holder class.
 */
package com.brinolix.client.feature.profile.legal;

import dagger.internal.Factory;

public final class LegalDocumentViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * The holder is initialised on the first call, so the instance is built once and reused after
   * that.
   */
  public static LegalDocumentViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LegalDocumentViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final LegalDocumentViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LegalDocumentViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
