/*
 * Builds TradeTapHandler instances for Dagger from six providers: the session repository plus the
 * account, settings, quote, market data and trading repositories. create() stores the providers,
 * get() pulls one value from each, and newInstance passes them to the TradeTapHandler constructor.
 * newInstance can also be used on its own when the caller already holds all six objects.
 */
package com.brinolix.client.feature.trade.order;

import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.feature.trade.data.MarketDataRepository;
import com.brinolix.client.feature.trade.data.QuoteRepository;
import com.brinolix.client.feature.trade.data.TradeAccountRepository;
import com.brinolix.client.feature.trade.data.TradingRepository;
import com.brinolix.client.feature.trade.data.TradingSettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Keeps no state other than the providers; each get() returns a new TradeTapHandler built with
 * new, never a cached one.
 */
public final class TradeTapHandler_Factory implements Factory<TradeTapHandler> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<TradeAccountRepository> accountsProvider;

  private final Provider<TradingSettingsRepository> settingsProvider;

  private final Provider<QuoteRepository> quotesProvider;

  private final Provider<MarketDataRepository> marketDataProvider;

  private final Provider<TradingRepository> tradingProvider;

  /**
   * Settings comes third here, before quotes, whereas NewOrderViewModel_Factory takes it last;
   * create and newInstance follow this same order.
   */
  private TradeTapHandler_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<TradeAccountRepository> accountsProvider,
      Provider<TradingSettingsRepository> settingsProvider,
      Provider<QuoteRepository> quotesProvider, Provider<MarketDataRepository> marketDataProvider,
      Provider<TradingRepository> tradingProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.accountsProvider = accountsProvider;
    this.settingsProvider = settingsProvider;
    this.quotesProvider = quotesProvider;
    this.marketDataProvider = marketDataProvider;
    this.tradingProvider = tradingProvider;
  }

  @Override
  public TradeTapHandler get() {
    // Each call reads every provider once, session first and trading last, so a provider that
    // throws stops the build before any handler exists.
    return newInstance(sessionRepositoryProvider.get(), accountsProvider.get(), settingsProvider.get(), quotesProvider.get(), marketDataProvider.get(), tradingProvider.get());
  }

  public static TradeTapHandler_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<TradeAccountRepository> accountsProvider,
      Provider<TradingSettingsRepository> settingsProvider,
      Provider<QuoteRepository> quotesProvider, Provider<MarketDataRepository> marketDataProvider,
      Provider<TradingRepository> tradingProvider) {
    return new TradeTapHandler_Factory(sessionRepositoryProvider, accountsProvider, settingsProvider, quotesProvider, marketDataProvider, tradingProvider);
  }

  /**
   * Lets callers build a TradeTapHandler from objects they already have, with no providers
   * involved; all six parameter types differ, so a reordered call does not compile.
   */
  public static TradeTapHandler newInstance(SessionRepository sessionRepository,
      TradeAccountRepository accounts, TradingSettingsRepository settings, QuoteRepository quotes,
      MarketDataRepository marketData, TradingRepository trading) {
    return new TradeTapHandler(sessionRepository, accounts, settings, quotes, marketData, trading);
  }
}
