/*
 * Provides AppUpdateConfig from AppModule through one shared, stateless Factory whose get()
 * delegates to provideAppUpdateConfig.
 */
package com.brinolix.client.di;

import com.brinolix.client.core.update.AppUpdateConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideAppUpdateConfigFactory implements Factory<AppUpdateConfig> {
  @Override
  public AppUpdateConfig get() {
    return provideAppUpdateConfig();
  }

  public static AppModule_ProvideAppUpdateConfigFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppUpdateConfig provideAppUpdateConfig() {
    // checkNotNullFromProvides throws if AppModule returns null, so this binding never yields
    // null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAppUpdateConfig());
  }

  /**
   * Created once, on first access.
   */
  private static final class InstanceHolder {
    static final AppModule_ProvideAppUpdateConfigFactory INSTANCE = new AppModule_ProvideAppUpdateConfigFactory();
  }
}
