/*
 * Hands Dagger the constant KeyModule entry for AppropriatenessViewModel. get and the static
 * provide both forward to KeyModule.provide, and because the factory has no state, create returns
 * one shared instance.
 */
package com.brinolix.client.feature.profile.verification;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppropriatenessViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppropriatenessViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppropriatenessViewModel_HiltModules.KeyModule.provide();
  }

  // Builds that instance lazily, the first time create is called.
  private static final class InstanceHolder {
    static final AppropriatenessViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppropriatenessViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
