/*
 * Supplies the KeyModule map value for PartnerApplicationViewModel. create always returns one
 * shared, stateless instance, and get boxes the result of provide, which is always true.
 */
package com.brinolix.client.feature.referrals.partner;

import dagger.internal.Factory;

public final class PartnerApplicationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PartnerApplicationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PartnerApplicationViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is first initialised when create runs, and the JVM's class-initialisation
   * locking makes that single creation thread-safe.
   */
  private static final class InstanceHolder {
    static final PartnerApplicationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PartnerApplicationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
