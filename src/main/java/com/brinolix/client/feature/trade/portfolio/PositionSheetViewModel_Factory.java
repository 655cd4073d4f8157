/*
 * Builds PositionSheetViewModel instances for Dagger from five providers covering accounts,
 * quotes, market data, trading and trading settings. create is the only way to get a factory,
 * since the constructor is private. get resolves all five providers and forwards the results to
 * newInstance, which calls the constructor with the same argument order.
 */
package com.brinolix.client.feature.trade.portfolio;

import com.brinolix.client.feature.trade.data.MarketDataRepository;
import com.brinolix.client.feature.trade.data.QuoteRepository;
import com.brinolix.client.feature.trade.data.TradeAccountRepository;
import com.brinolix.client.feature.trade.data.TradingRepository;
import com.brinolix.client.feature.trade.data.TradingSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PositionSheetViewModel_Factory implements Factory<PositionSheetViewModel> {
  private final Provider<TradeAccountRepository> accountsProvider;

  private final Provider<QuoteRepository> quotesProvider;

  private final Provider<MarketDataRepository> marketDataProvider;

  private final Provider<TradingRepository> tradingProvider;

  /**
   * Of the three factories, only this one takes a settings provider. It is passed last in create,
   * the constructor, get and newInstance.
   */
  private final Provider<TradingSettingsRepository> settingsProvider;

  private PositionSheetViewModel_Factory(Provider<TradeAccountRepository> accountsProvider,
      Provider<QuoteRepository> quotesProvider, Provider<MarketDataRepository> marketDataProvider,
      Provider<TradingRepository> tradingProvider,
      Provider<TradingSettingsRepository> settingsProvider) {
    this.accountsProvider = accountsProvider;
    this.quotesProvider = quotesProvider;
    this.marketDataProvider = marketDataProvider;
    this.tradingProvider = tradingProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public PositionSheetViewModel get() {
    // All five providers are resolved on each call, left to right, so a provider that builds new
    // objects gives each PositionSheetViewModel its own copy.
    return newInstance(accountsProvider.get(), quotesProvider.get(), marketDataProvider.get(), tradingProvider.get(), settingsProvider.get());
  }

  public static PositionSheetViewModel_Factory create(
      Provider<TradeAccountRepository> accountsProvider,
      Provider<QuoteRepository> quotesProvider,
      Provider<MarketDataRepository> marketDataProvider,
      Provider<TradingRepository> tradingProvider,
      Provider<TradingSettingsRepository> settingsProvider) {
    return new PositionSheetViewModel_Factory(accountsProvider, quotesProvider, marketDataProvider, tradingProvider, settingsProvider);
  }

  /**
   * This entry point skips the providers, so callers that already hold the repositories can build
   * a view model with the same constructor call that get uses.
   */
  public static PositionSheetViewModel newInstance(TradeAccountRepository accounts,
      QuoteRepository quotes, MarketDataRepository marketData, TradingRepository trading,
      TradingSettingsRepository settings) {
    return new PositionSheetViewModel(accounts, quotes, marketData, trading, settings);
  }
}
