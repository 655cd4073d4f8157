/*
 * Serves KeyModule's boolean entry to Dagger. get and provide both return KeyModule.provide(), and
 * create always returns the same shared factory.
 */
package com.brinolix.client.feature.auth.legal;

import dagger.internal.Factory;

public final class LegalDocumentViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LegalDocumentViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LegalDocumentViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Built on first use of the holder class, which JVM class initialization runs only once.
     */
    static final LegalDocumentViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LegalDocumentViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
