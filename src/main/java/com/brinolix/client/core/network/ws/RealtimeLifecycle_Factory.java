/*
 * Builds RealtimeLifecycle for Dagger from an Android Context and a RealtimeClient, each read from
 * its provider. create stores the providers, and each get() resolves both and calls newInstance,
 * so every call yields a new RealtimeLifecycle.
 */
package com.brinolix.client.core.network.ws;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RealtimeLifecycle_Factory implements Factory<RealtimeLifecycle> {
  private final Provider<Context> contextProvider;

  private final Provider<RealtimeClient> clientProvider;

  private RealtimeLifecycle_Factory(Provider<Context> contextProvider,
      Provider<RealtimeClient> clientProvider) {
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public RealtimeLifecycle get() {
    // The Context is resolved before the client, matching the constructor order.
    return newInstance(contextProvider.get(), clientProvider.get());
  }

  public static RealtimeLifecycle_Factory create(Provider<Context> contextProvider,
      Provider<RealtimeClient> clientProvider) {
    return new RealtimeLifecycle_Factory(contextProvider, clientProvider);
  }

  public static RealtimeLifecycle newInstance(Context context, RealtimeClient client) {
    // There is no null check; the constructor receives whatever the providers returned.
    return new RealtimeLifecycle(context, client);
  }
}
