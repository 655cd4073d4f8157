/*
 * Builds CloseAllViewModel instances for Dagger: create wraps two providers, and each get call
 * pulls a TradeAccountRepository and a TradingRepository from them and hands both to newInstance,
 * which calls the constructor. Whether the repositories are shared between view models depends on
 * how their providers are scoped, not on this class.
 */
package com.brinolix.client.feature.trade.portfolio;

import com.brinolix.client.feature.trade.data.TradeAccountRepository;
import com.brinolix.client.feature.trade.data.TradingRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CloseAllViewModel_Factory implements Factory<CloseAllViewModel> {
  private final Provider<TradeAccountRepository> accountsProvider;

  private final Provider<TradingRepository> tradingProvider;

  private CloseAllViewModel_Factory(Provider<TradeAccountRepository> accountsProvider,
      Provider<TradingRepository> tradingProvider) {
    this.accountsProvider = accountsProvider;
    this.tradingProvider = tradingProvider;
  }

  @Override
  public CloseAllViewModel get() {
    // Both providers are resolved on every call, accounts first, so nothing is cached here.
    return newInstance(accountsProvider.get(), tradingProvider.get());
  }

  public static CloseAllViewModel_Factory create(
      Provider<TradeAccountRepository> accountsProvider,
      Provider<TradingRepository> tradingProvider) {
    return new CloseAllViewModel_Factory(accountsProvider, tradingProvider);
  }

  public static CloseAllViewModel newInstance(TradeAccountRepository accounts,
      TradingRepository trading) {
    return new CloseAllViewModel(accounts, trading);
  }
}
