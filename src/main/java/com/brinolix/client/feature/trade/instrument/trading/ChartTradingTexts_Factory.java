/*
 * Builds ChartTradingTexts objects from a Context provider, with newInstance as the direct
 * constructor path when a Context is already in hand.
 */
package com.brinolix.client.feature.trade.instrument.trading;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChartTradingTexts_Factory implements Factory<ChartTradingTexts> {
  private final Provider<Context> contextProvider;

  private ChartTradingTexts_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ChartTradingTexts get() {
    // Reads the provider afresh on every call and keeps no result, so each call makes a new
    // ChartTradingTexts.
    return newInstance(contextProvider.get());
  }

  public static ChartTradingTexts_Factory create(Provider<Context> contextProvider) {
    return new ChartTradingTexts_Factory(contextProvider);
  }

  public static ChartTradingTexts newInstance(Context context) {
    return new ChartTradingTexts(context);
  }
}
