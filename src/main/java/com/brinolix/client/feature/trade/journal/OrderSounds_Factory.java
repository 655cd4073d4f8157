/*
 * Builds OrderSounds objects from a Context provider and a ClientSettingsRepository provider. The
 * create method stores the providers without reading them; get reads both at call time and passes
 * them, context first, to newInstance, which calls the constructor.
 */
package com.brinolix.client.feature.trade.journal;

import android.content.Context;

import com.brinolix.client.core.data.repository.ClientSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OrderSounds_Factory implements Factory<OrderSounds> {
  private final Provider<Context> contextProvider;

  private final Provider<ClientSettingsRepository> clientSettingsProvider;

  private OrderSounds_Factory(Provider<Context> contextProvider,
      Provider<ClientSettingsRepository> clientSettingsProvider) {
    this.contextProvider = contextProvider;
    this.clientSettingsProvider = clientSettingsProvider;
  }

  @Override
  public OrderSounds get() {
    // Caches nothing, so each call builds a new OrderSounds; whether the context and settings
    // repository are shared between them depends on their providers.
    return newInstance(contextProvider.get(), clientSettingsProvider.get());
  }

  public static OrderSounds_Factory create(Provider<Context> contextProvider,
      Provider<ClientSettingsRepository> clientSettingsProvider) {
    return new OrderSounds_Factory(contextProvider, clientSettingsProvider);
  }

  public static OrderSounds newInstance(Context context, ClientSettingsRepository clientSettings) {
    return new OrderSounds(context, clientSettings);
  }
}
