/*
 * Builds NewOrderViewModel instances for Dagger from six providers: a SavedStateHandle plus the
 * account, quote, market data, trading and trading settings repositories. The constructor is
 * private and only stores the providers, so a factory is obtained through create(). Each get()
 * then pulls one value from every provider and hands them to newInstance, which calls the
 * ViewModel constructor. newInstance can also be called directly with ready objects, skipping the
 * providers.
 */
package com.brinolix.client.feature.trade.order;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.trade.data.MarketDataRepository;
import com.brinolix.client.feature.trade.data.QuoteRepository;
import com.brinolix.client.feature.trade.data.TradeAccountRepository;
import com.brinolix.client.feature.trade.data.TradingRepository;
import com.brinolix.client.feature.trade.data.TradingSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Keeps no state beyond the providers, so one factory can serve any number of get() calls, and
 * each call builds a new NewOrderViewModel.
 */
public final class NewOrderViewModel_Factory implements Factory<NewOrderViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<TradeAccountRepository> accountsProvider;

  private final Provider<QuoteRepository> quotesProvider;

  private final Provider<MarketDataRepository> marketDataProvider;

  private final Provider<TradingRepository> tradingProvider;

  private final Provider<TradingSettingsRepository> settingsProvider;

  private NewOrderViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<TradeAccountRepository> accountsProvider,
      Provider<QuoteRepository> quotesProvider, Provider<MarketDataRepository> marketDataProvider,
      Provider<TradingRepository> tradingProvider,
      Provider<TradingSettingsRepository> settingsProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.accountsProvider = accountsProvider;
    this.quotesProvider = quotesProvider;
    this.marketDataProvider = marketDataProvider;
    this.tradingProvider = tradingProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public NewOrderViewModel get() {
    // Providers are asked in constructor order, savedStateHandle first and settings last. Whether
    // two calls share a repository depends on how each provider is scoped, not on this factory.
    return newInstance(savedStateHandleProvider.get(), accountsProvider.get(), quotesProvider.get(), marketDataProvider.get(), tradingProvider.get(), settingsProvider.get());
  }

  public static NewOrderViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<TradeAccountRepository> accountsProvider,
      Provider<QuoteRepository> quotesProvider, Provider<MarketDataRepository> marketDataProvider,
      Provider<TradingRepository> tradingProvider,
      Provider<TradingSettingsRepository> settingsProvider) {
    return new NewOrderViewModel_Factory(savedStateHandleProvider, accountsProvider, quotesProvider, marketDataProvider, tradingProvider, settingsProvider);
  }

  /**
   * Argument order mirrors the NewOrderViewModel constructor; since all six types differ, passing
   * them in the wrong order fails to compile rather than mixing up repositories.
   */
  public static NewOrderViewModel newInstance(SavedStateHandle savedStateHandle,
      TradeAccountRepository accounts, QuoteRepository quotes, MarketDataRepository marketData,
      TradingRepository trading, TradingSettingsRepository settings) {
    return new NewOrderViewModel(savedStateHandle, accounts, quotes, marketData, trading, settings);
  }
}
