/*
 * Builds ChartExtrasTexts objects from a Context taken from a provider, with newInstance as the
 * direct path when a Context is already at hand.
 */
package com.brinolix.client.feature.trade.instrument.extras;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChartExtrasTexts_Factory implements Factory<ChartExtrasTexts> {
  private final Provider<Context> contextProvider;

  private ChartExtrasTexts_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ChartExtrasTexts get() {
    // Reads the provider on every call and caches nothing, so each call yields a fresh
    // ChartExtrasTexts.
    return newInstance(contextProvider.get());
  }

  public static ChartExtrasTexts_Factory create(Provider<Context> contextProvider) {
    return new ChartExtrasTexts_Factory(contextProvider);
  }

  public static ChartExtrasTexts newInstance(Context context) {
    return new ChartExtrasTexts(context);
  }
}
