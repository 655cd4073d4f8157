/*
 * Builds InstrumentInfoViewModel from the market data, trade account, quote, price alert and
 * session repositories. create wraps the five providers in a factory, and get resolves each of
 * them and passes the results to newInstance. newInstance then calls the constructor directly with
 * those values.
 */
package com.brinolix.client.feature.trade.symbols;

import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.feature.trade.data.MarketDataRepository;
import com.brinolix.client.feature.trade.data.PriceAlertRepository;
import com.brinolix.client.feature.trade.data.QuoteRepository;
import com.brinolix.client.feature.trade.data.TradeAccountRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class InstrumentInfoViewModel_Factory implements Factory<InstrumentInfoViewModel> {
  private final Provider<MarketDataRepository> marketDataProvider;

  private final Provider<TradeAccountRepository> accountsProvider;

  private final Provider<QuoteRepository> quotesProvider;

  private final Provider<PriceAlertRepository> alertsProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  /**
   * Only reachable through create. The stored providers are not called until get runs, so building
   * the factory resolves no repositories.
   */
  private InstrumentInfoViewModel_Factory(Provider<MarketDataRepository> marketDataProvider,
      Provider<TradeAccountRepository> accountsProvider,
      Provider<QuoteRepository> quotesProvider, Provider<PriceAlertRepository> alertsProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.marketDataProvider = marketDataProvider;
    this.accountsProvider = accountsProvider;
    this.quotesProvider = quotesProvider;
    this.alertsProvider = alertsProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public InstrumentInfoViewModel get() {
    // Each call resolves all five providers left to right in constructor order and returns a new
    // view model. Nothing is cached here, so repeated calls never share a view model instance.
    return newInstance(marketDataProvider.get(), accountsProvider.get(), quotesProvider.get(), alertsProvider.get(), sessionRepositoryProvider.get());
  }

  public static InstrumentInfoViewModel_Factory create(
      Provider<MarketDataRepository> marketDataProvider,
      Provider<TradeAccountRepository> accountsProvider,
      Provider<QuoteRepository> quotesProvider, Provider<PriceAlertRepository> alertsProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new InstrumentInfoViewModel_Factory(marketDataProvider, accountsProvider, quotesProvider, alertsProvider, sessionRepositoryProvider);
  }

  /**
   * Takes dependencies that are already built, so it can construct the view model without any
   * providers. Its parameters must stay in the same order as the constructor's.
   */
  public static InstrumentInfoViewModel newInstance(MarketDataRepository marketData,
      TradeAccountRepository accounts, QuoteRepository quotes, PriceAlertRepository alerts,
      SessionRepository sessionRepository) {
    return new InstrumentInfoViewModel(marketData, accounts, quotes, alerts, sessionRepository);
  }
}
