/*
 * Exposes KeyModule.provide as a Factory of Boolean. create returns one shared instance, which the
 * nested holder class builds on first use under Java's class-initialization rules.
 */
package com.brinolix.client.feature.trade.tutorial;

import dagger.internal.Factory;

public final class PracticeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the constant true that KeyModule.provide returns.
    return provide();
  }

  public static PracticeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PracticeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final PracticeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PracticeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
