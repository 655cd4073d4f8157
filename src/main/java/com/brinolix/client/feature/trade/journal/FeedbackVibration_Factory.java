/*
 * Builds FeedbackVibration objects from three providers: a Context, the AppPreferencesStore and a
 * CoroutineScope. The create method only stores the providers, get reads all three at call time,
 * and newInstance passes them to the constructor in that fixed order.
 */
package com.brinolix.client.feature.trade.journal;

import android.content.Context;

import com.brinolix.client.core.data.preferences.AppPreferencesStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class FeedbackVibration_Factory implements Factory<FeedbackVibration> {
  private final Provider<Context> contextProvider;

  private final Provider<AppPreferencesStore> preferencesProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private FeedbackVibration_Factory(Provider<Context> contextProvider,
      Provider<AppPreferencesStore> preferencesProvider, Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public FeedbackVibration get() {
    // Arguments are read left to right, context first and scope last, to match the order of
    // newInstance's parameters; no instance is cached, so two calls make two FeedbackVibration
    // objects.
    return newInstance(contextProvider.get(), preferencesProvider.get(), scopeProvider.get());
  }

  public static FeedbackVibration_Factory create(Provider<Context> contextProvider,
      Provider<AppPreferencesStore> preferencesProvider, Provider<CoroutineScope> scopeProvider) {
    return new FeedbackVibration_Factory(contextProvider, preferencesProvider, scopeProvider);
  }

  /**
   * Lets a caller that already holds all three values skip the providers; the scope passed here
   * goes straight to the new object.
   */
  public static FeedbackVibration newInstance(Context context, AppPreferencesStore preferences,
      CoroutineScope scope) {
    return new FeedbackVibration(context, preferences, scope);
  }
}
