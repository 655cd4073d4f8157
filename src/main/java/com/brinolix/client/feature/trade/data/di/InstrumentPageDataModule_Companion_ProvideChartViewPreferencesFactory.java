/*
 * Supplies a Preferences DataStore to Dagger by passing a Context, resolved on each get call, to
 * InstrumentPageDataModule.Companion.provideChartViewPreferences; the static helper runs the same
 * provision for callers that already hold a Context.
 */
package com.brinolix.client.feature.trade.data.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class InstrumentPageDataModule_Companion_ProvideChartViewPreferencesFactory implements Factory<DataStore<Preferences>> {
  private final Provider<Context> contextProvider;

  private InstrumentPageDataModule_Companion_ProvideChartViewPreferencesFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    // The Context is resolved again and the module is called again on every get, so whether the
    // same DataStore comes back depends on the module and on how this binding is scoped.
    return provideChartViewPreferences(contextProvider.get());
  }

  public static InstrumentPageDataModule_Companion_ProvideChartViewPreferencesFactory create(
      Provider<Context> contextProvider) {
    return new InstrumentPageDataModule_Companion_ProvideChartViewPreferencesFactory(contextProvider);
  }

  public static DataStore<Preferences> provideChartViewPreferences(Context context) {
    // The module's result goes through checkNotNullFromProvides, so a null return fails here
    // instead of reaching consumers.
    return Preconditions.checkNotNullFromProvides(InstrumentPageDataModule.Companion.provideChartViewPreferences(context));
  }
}
