/*
 * Provides PushConfig from AppModule through one shared Factory; get() and the static
 * providePushConfig() both reach AppModule.INSTANCE.
 */
package com.brinolix.client.di;

import com.brinolix.client.core.push.PushConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidePushConfigFactory implements Factory<PushConfig> {
  @Override
  public PushConfig get() {
    return providePushConfig();
  }

  public static AppModule_ProvidePushConfigFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Rejects a null PushConfig from AppModule by throwing, so users of this binding never see null.
   */
  public static PushConfig providePushConfig() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePushConfig());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvidePushConfigFactory INSTANCE = new AppModule_ProvidePushConfigFactory();
  }
}
