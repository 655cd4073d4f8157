/*
 * Builds FirebasePush for Dagger from an Android Context and a PushConfig. create stores the two
 * providers, and each get() resolves both and passes them to newInstance, so a new FirebasePush is
 * built on every call.
 */
package com.brinolix.client.core.push;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FirebasePush_Factory implements Factory<FirebasePush> {
  private final Provider<Context> contextProvider;

  private final Provider<PushConfig> configProvider;

  private FirebasePush_Factory(Provider<Context> contextProvider,
      Provider<PushConfig> configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public FirebasePush get() {
    // Both providers are read on every call; no instance is kept here.
    return newInstance(contextProvider.get(), configProvider.get());
  }

  public static FirebasePush_Factory create(Provider<Context> contextProvider,
      Provider<PushConfig> configProvider) {
    return new FirebasePush_Factory(contextProvider, configProvider);
  }

  public static FirebasePush newInstance(Context context, PushConfig config) {
    // The arguments go straight to the constructor without any null check.
    return new FirebasePush(context, config);
  }
}
