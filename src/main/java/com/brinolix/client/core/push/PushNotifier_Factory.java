/*
 * Builds PushNotifier from an Android Context. Each get() resolves the Context provider and
 * constructs a new PushNotifier through newInstance.
 */
package com.brinolix.client.core.push;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PushNotifier_Factory implements Factory<PushNotifier> {
  private final Provider<Context> contextProvider;

  private PushNotifier_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PushNotifier get() {
    // Nothing is cached, so every call creates another notifier.
    return newInstance(contextProvider.get());
  }

  public static PushNotifier_Factory create(Provider<Context> contextProvider) {
    return new PushNotifier_Factory(contextProvider);
  }

  public static PushNotifier newInstance(Context context) {
    return new PushNotifier(context);
  }
}
