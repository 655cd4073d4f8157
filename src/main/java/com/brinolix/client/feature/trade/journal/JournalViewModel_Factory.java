/*
 * Builds JournalViewModel objects from a TradeJournal provider, reading it on each get call and
 * passing the result to the constructor through newInstance.
 */
package com.brinolix.client.feature.trade.journal;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class JournalViewModel_Factory implements Factory<JournalViewModel> {
  private final Provider<TradeJournal> journalProvider;

  private JournalViewModel_Factory(Provider<TradeJournal> journalProvider) {
    this.journalProvider = journalProvider;
  }

  @Override
  public JournalViewModel get() {
    // Nothing is cached here, so each call yields a new view model.
    return newInstance(journalProvider.get());
  }

  public static JournalViewModel_Factory create(Provider<TradeJournal> journalProvider) {
    return new JournalViewModel_Factory(journalProvider);
  }

  public static JournalViewModel newInstance(TradeJournal journal) {
    return new JournalViewModel(journal);
  }
}
