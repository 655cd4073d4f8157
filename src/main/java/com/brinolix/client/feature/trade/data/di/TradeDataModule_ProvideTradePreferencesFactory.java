/*
 * Supplies the trade Preferences DataStore to Dagger by passing a Context, resolved on each get
 * call, to TradeDataModule.INSTANCE.provideTradePreferences.
 */
package com.brinolix.client.feature.trade.data.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TradeDataModule_ProvideTradePreferencesFactory implements Factory<DataStore<Preferences>> {
  private final Provider<Context> contextProvider;

  private TradeDataModule_ProvideTradePreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    return provideTradePreferences(contextProvider.get());
  }

  public static TradeDataModule_ProvideTradePreferencesFactory create(
      Provider<Context> contextProvider) {
    // create only wraps the provider, so no Context is resolved until get runs.
    return new TradeDataModule_ProvideTradePreferencesFactory(contextProvider);
  }

  public static DataStore<Preferences> provideTradePreferences(Context context) {
    // A null from the module fails inside checkNotNullFromProvides, so injected consumers never
    // receive a null DataStore.
    return Preconditions.checkNotNullFromProvides(TradeDataModule.INSTANCE.provideTradePreferences(context));
  }
}
