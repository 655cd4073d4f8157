/*
 * Builds PriceAlertsViewModel instances for Dagger from four providers: price alerts, quotes,
 * instruments and the session repository. The first two come from the trade feature's data package
 * and the last two from the core repository package. create captures the providers. get resolves
 * them on each call and newInstance calls the constructor.
 */
package com.brinolix.client.feature.trade.alerts;

import com.brinolix.client.core.data.repository.InstrumentRepository;
import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.feature.trade.data.PriceAlertRepository;
import com.brinolix.client.feature.trade.data.QuoteRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PriceAlertsViewModel_Factory implements Factory<PriceAlertsViewModel> {
  /**
   * All four fields hold providers, not repositories, so nothing is resolved until get runs, and
   * each run resolves them again.
   */
  private final Provider<PriceAlertRepository> alertsProvider;

  private final Provider<QuoteRepository> quotesProvider;

  private final Provider<InstrumentRepository> instrumentsProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private PriceAlertsViewModel_Factory(Provider<PriceAlertRepository> alertsProvider,
      Provider<QuoteRepository> quotesProvider,
      Provider<InstrumentRepository> instrumentsProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.alertsProvider = alertsProvider;
    this.quotesProvider = quotesProvider;
    this.instrumentsProvider = instrumentsProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public PriceAlertsViewModel get() {
    // All four providers are queried on every call, in constructor order: alerts, quotes,
    // instruments, session. If an earlier one throws, the later ones are never asked. The factory
    // holds no cache, so each call yields a separate view model.
    return newInstance(alertsProvider.get(), quotesProvider.get(), instrumentsProvider.get(), sessionRepositoryProvider.get());
  }

  public static PriceAlertsViewModel_Factory create(
      Provider<PriceAlertRepository> alertsProvider, Provider<QuoteRepository> quotesProvider,
      Provider<InstrumentRepository> instrumentsProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    // Arguments are passed in field order. The four provider types are distinct, so swapping two
    // of them fails to compile.
    return new PriceAlertsViewModel_Factory(alertsProvider, quotesProvider, instrumentsProvider, sessionRepositoryProvider);
  }

  /**
   * Static, so code that already has the four repositories can construct the view model without
   * any provider, bypassing get entirely.
   */
  public static PriceAlertsViewModel newInstance(PriceAlertRepository alerts,
      QuoteRepository quotes, InstrumentRepository instruments,
      SessionRepository sessionRepository) {
    return new PriceAlertsViewModel(alerts, quotes, instruments, sessionRepository);
  }
}
