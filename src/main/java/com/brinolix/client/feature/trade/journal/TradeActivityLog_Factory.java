/*
 * Builds TradeActivityLog objects, which depend on a TradeJournal, OrderSounds, FeedbackVibration,
 * a RealtimeClient and a CoroutineScope. The create method stores five providers and reads none;
 * get reads them all on each call and passes the values to newInstance in one fixed order.
 */
package com.brinolix.client.feature.trade.journal;

import com.brinolix.client.core.network.ws.RealtimeClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class TradeActivityLog_Factory implements Factory<TradeActivityLog> {
  /**
   * The journal, sounds and vibration providers supply objects whose own factories sit in this
   * package; the realtime client and scope come from elsewhere.
   */
  private final Provider<TradeJournal> journalProvider;

  private final Provider<OrderSounds> soundsProvider;

  private final Provider<FeedbackVibration> vibrationProvider;

  private final Provider<RealtimeClient> realtimeClientProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private TradeActivityLog_Factory(Provider<TradeJournal> journalProvider,
      Provider<OrderSounds> soundsProvider, Provider<FeedbackVibration> vibrationProvider,
      Provider<RealtimeClient> realtimeClientProvider, Provider<CoroutineScope> scopeProvider) {
    this.journalProvider = journalProvider;
    this.soundsProvider = soundsProvider;
    this.vibrationProvider = vibrationProvider;
    this.realtimeClientProvider = realtimeClientProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public TradeActivityLog get() {
    // Providers are read in parameter order: journal, sounds, vibration, client, scope. With no
    // caching, each call makes a new TradeActivityLog, and dependencies are shared only if their
    // providers return the same object.
    return newInstance(journalProvider.get(), soundsProvider.get(), vibrationProvider.get(), realtimeClientProvider.get(), scopeProvider.get());
  }

  public static TradeActivityLog_Factory create(Provider<TradeJournal> journalProvider,
      Provider<OrderSounds> soundsProvider, Provider<FeedbackVibration> vibrationProvider,
      Provider<RealtimeClient> realtimeClientProvider, Provider<CoroutineScope> scopeProvider) {
    return new TradeActivityLog_Factory(journalProvider, soundsProvider, vibrationProvider, realtimeClientProvider, scopeProvider);
  }

  /**
   * Direct path for callers that already hold all five values; the argument order must match the
   * constructor's.
   */
  public static TradeActivityLog newInstance(TradeJournal journal, OrderSounds sounds,
      FeedbackVibration vibration, RealtimeClient realtimeClient, CoroutineScope scope) {
    return new TradeActivityLog(journal, sounds, vibration, realtimeClient, scope);
  }
}
