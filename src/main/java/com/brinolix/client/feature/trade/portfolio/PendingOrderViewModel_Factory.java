/*
 * Builds PendingOrderViewModel instances for Dagger from four repository providers: create stores
 * them, and get resolves each one and passes the results to newInstance, which calls the
 * constructor. newInstance can also be called directly with ready repositories, which skips the
 * providers entirely.
 */
package com.brinolix.client.feature.trade.portfolio;

import com.brinolix.client.feature.trade.data.MarketDataRepository;
import com.brinolix.client.feature.trade.data.QuoteRepository;
import com.brinolix.client.feature.trade.data.TradeAccountRepository;
import com.brinolix.client.feature.trade.data.TradingRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PendingOrderViewModel_Factory implements Factory<PendingOrderViewModel> {
  /**
   * Each provider field is final and set only in the private constructor, so a factory's wiring is
   * fixed once create returns.
   */
  private final Provider<TradeAccountRepository> accountsProvider;

  private final Provider<QuoteRepository> quotesProvider;

  private final Provider<MarketDataRepository> marketDataProvider;

  private final Provider<TradingRepository> tradingProvider;

  private PendingOrderViewModel_Factory(Provider<TradeAccountRepository> accountsProvider,
      Provider<QuoteRepository> quotesProvider, Provider<MarketDataRepository> marketDataProvider,
      Provider<TradingRepository> tradingProvider) {
    this.accountsProvider = accountsProvider;
    this.quotesProvider = quotesProvider;
    this.marketDataProvider = marketDataProvider;
    this.tradingProvider = tradingProvider;
  }

  @Override
  public PendingOrderViewModel get() {
    // Providers are asked in argument order (accounts, quotes, market data, trading) on every
    // call, so each instance gets whatever the providers yield at that moment.
    return newInstance(accountsProvider.get(), quotesProvider.get(), marketDataProvider.get(), tradingProvider.get());
  }

  public static PendingOrderViewModel_Factory create(
      Provider<TradeAccountRepository> accountsProvider,
      Provider<QuoteRepository> quotesProvider,
      Provider<MarketDataRepository> marketDataProvider,
      Provider<TradingRepository> tradingProvider) {
    return new PendingOrderViewModel_Factory(accountsProvider, quotesProvider, marketDataProvider, tradingProvider);
  }

  public static PendingOrderViewModel newInstance(TradeAccountRepository accounts,
      QuoteRepository quotes, MarketDataRepository marketData, TradingRepository trading) {
    return new PendingOrderViewModel(accounts, quotes, marketData, trading);
  }
}
