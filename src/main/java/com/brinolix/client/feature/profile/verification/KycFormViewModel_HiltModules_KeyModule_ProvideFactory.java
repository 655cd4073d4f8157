/*
 * Supplies Dagger with the constant KeyModule entry for KycFormViewModel. get and provide simply
 * delegate to KeyModule.provide, and create reuses a single instance since nothing is stored.
 */
package com.brinolix.client.feature.profile.verification;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class KycFormViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static KycFormViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return KycFormViewModel_HiltModules.KeyModule.provide();
  }

  // The holder creates that instance only when create first accesses it.
  private static final class InstanceHolder {
    static final KycFormViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new KycFormViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
