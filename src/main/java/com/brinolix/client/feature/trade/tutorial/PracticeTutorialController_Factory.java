/*
 * Builds PracticeTutorialController objects for Dagger. create stores five providers, and each get
 * call pulls one value from each provider in constructor order and hands them to newInstance,
 * which calls the constructor directly. Whether the controller or its inputs are shared depends on
 * the providers passed to create, not on this class.
 */
package com.brinolix.client.feature.trade.tutorial;

import android.content.Context;

import com.brinolix.client.core.network.api.MarketApi;
import com.brinolix.client.feature.trade.data.TradeAccountRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.json.Json;

public final class PracticeTutorialController_Factory implements Factory<PracticeTutorialController> {
  private final Provider<Context> contextProvider;

  private final Provider<TradeAccountRepository> accountsProvider;

  private final Provider<MarketApi> marketApiProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private PracticeTutorialController_Factory(Provider<Context> contextProvider,
      Provider<TradeAccountRepository> accountsProvider, Provider<MarketApi> marketApiProvider,
      Provider<Json> jsonProvider, Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.accountsProvider = accountsProvider;
    this.marketApiProvider = marketApiProvider;
    this.jsonProvider = jsonProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public PracticeTutorialController get() {
    // The providers are read in a fixed order (context, accounts, market API, Json, scope) on
    // every call, so a provider with no caching yields new values each time.
    return newInstance(contextProvider.get(), accountsProvider.get(), marketApiProvider.get(), jsonProvider.get(), scopeProvider.get());
  }

  /**
   * The constructor is private, so instances come only from here.
   */
  public static PracticeTutorialController_Factory create(Provider<Context> contextProvider,
      Provider<TradeAccountRepository> accountsProvider, Provider<MarketApi> marketApiProvider,
      Provider<Json> jsonProvider, Provider<CoroutineScope> scopeProvider) {
    return new PracticeTutorialController_Factory(contextProvider, accountsProvider, marketApiProvider, jsonProvider, scopeProvider);
  }

  /**
   * Skips the providers, so a caller that already holds the five dependencies can build a
   * controller directly.
   */
  public static PracticeTutorialController newInstance(Context context,
      TradeAccountRepository accounts, MarketApi marketApi, Json json, CoroutineScope scope) {
    return new PracticeTutorialController(context, accounts, marketApi, json, scope);
  }
}
