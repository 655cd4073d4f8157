/*
 * Wraps the true marker from MfaViewModel_HiltModules.KeyModule in a Factory; create() returns a
 * single shared instance, and get() boxes the boolean from provide(), which delegates to the
 * module.
 */
package com.brinolix.client.feature.auth.login;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MfaViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MfaViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MfaViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Created on the first create() call through holder-class initialization.
     */
    static final MfaViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MfaViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
