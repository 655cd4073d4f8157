/*
 * Supplies KeyModule's true flag for PositionSheetViewModel as a Dagger Factory of Boolean. get
 * boxes the static result, and create always returns one shared instance.
 */
package com.brinolix.client.feature.trade.portfolio;

import dagger.internal.Factory;

public final class PositionSheetViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PositionSheetViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PositionSheetViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building the single instance until create first touches it, and class
   * initialization runs only once.
   */
  private static final class InstanceHolder {
    static final PositionSheetViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PositionSheetViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
