/*
 * Supplies KeyModule's true map value as a Dagger Factory: get() and the static provide() both
 * delegate to KeyModule.provide(), and create() always returns one shared instance.
 */
package com.brinolix.client.feature.referrals.copy;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CopyTradingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CopyTradingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is initialized on first access, so the single factory is created lazily and
    // once.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CopyTradingViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final CopyTradingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CopyTradingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
