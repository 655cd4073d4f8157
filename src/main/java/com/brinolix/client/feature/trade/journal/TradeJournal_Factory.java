/*
 * Builds TradeJournal objects from a Context and a CoroutineScope taken from providers. The create
 * method stores the providers, get reads both on each call, and newInstance passes them to the
 * constructor.
 */
package com.brinolix.client.feature.trade.journal;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class TradeJournal_Factory implements Factory<TradeJournal> {
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private TradeJournal_Factory(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public TradeJournal get() {
    // Context is read before scope; no result is kept, so every call yields a separate
    // TradeJournal.
    return newInstance(contextProvider.get(), scopeProvider.get());
  }

  public static TradeJournal_Factory create(Provider<Context> contextProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new TradeJournal_Factory(contextProvider, scopeProvider);
  }

  public static TradeJournal newInstance(Context context, CoroutineScope scope) {
    return new TradeJournal(context, scope);
  }
}
