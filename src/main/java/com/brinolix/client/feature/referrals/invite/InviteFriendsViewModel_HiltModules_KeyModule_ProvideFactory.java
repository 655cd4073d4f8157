/*
 * Supplies the KeyModule map value for InviteFriendsViewModel. create always returns one shared,
 * stateless instance, and get boxes the result of provide, which is always true.
 */
package com.brinolix.client.feature.referrals.invite;

import dagger.internal.Factory;

public final class InviteFriendsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static InviteFriendsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InviteFriendsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is first initialised when create runs, and the JVM's class-initialisation
   * locking makes that step thread-safe.
   */
  private static final class InstanceHolder {
    static final InviteFriendsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InviteFriendsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
