/*
 * Produces LauncherRefresher objects. Each one takes the widget store, launcher shortcuts, session
 * data, four network API clients and a Json instance. create captures nine providers, and each get
 * call reads one value from each in parameter order and hands them to newInstance, which calls the
 * LauncherRefresher constructor. LauncherStore is also injected into LauncherSurfaces_Factory, so
 * whether both see one store depends on how its provider is bound.
 */
package com.brinolix.client.feature.widgets.data;

import android.content.Context;

import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.core.network.api.MarketApi;
import com.brinolix.client.core.network.api.MeApi;
import com.brinolix.client.core.network.api.TradingAccountsApi;
import com.brinolix.client.core.network.api.TradingApi;
import com.brinolix.client.feature.widgets.shortcuts.LauncherShortcuts;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class LauncherRefresher_Factory implements Factory<LauncherRefresher> {
  private final Provider<Context> contextProvider;

  private final Provider<LauncherStore> storeProvider;

  private final Provider<LauncherShortcuts> shortcutsProvider;

  private final Provider<SessionRepository> sessionProvider;

  /**
   * The four API clients (accounts, trading, market, me) come from separate providers. Their types
   * differ, so passing them in the wrong order to newInstance or to the constructor fails to
   * compile instead of handing over the wrong client.
   */
  private final Provider<TradingAccountsApi> accountsApiProvider;

  private final Provider<TradingApi> tradingApiProvider;

  private final Provider<MarketApi> marketApiProvider;

  private final Provider<MeApi> meApiProvider;

  private final Provider<Json> jsonProvider;

  /**
   * Private; instances come only from create. The providers are stored without checks, so a null
   * one shows up as a NullPointerException on the first get.
   */
  private LauncherRefresher_Factory(Provider<Context> contextProvider,
      Provider<LauncherStore> storeProvider, Provider<LauncherShortcuts> shortcutsProvider,
      Provider<SessionRepository> sessionProvider,
      Provider<TradingAccountsApi> accountsApiProvider,
      Provider<TradingApi> tradingApiProvider, Provider<MarketApi> marketApiProvider,
      Provider<MeApi> meApiProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
    this.shortcutsProvider = shortcutsProvider;
    this.sessionProvider = sessionProvider;
    this.accountsApiProvider = accountsApiProvider;
    this.tradingApiProvider = tradingApiProvider;
    this.marketApiProvider = marketApiProvider;
    this.meApiProvider = meApiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public LauncherRefresher get() {
    // All nine providers are read on every call, and a new LauncherRefresher is built each time.
    return newInstance(contextProvider.get(), storeProvider.get(), shortcutsProvider.get(), sessionProvider.get(), accountsApiProvider.get(), tradingApiProvider.get(), marketApiProvider.get(), meApiProvider.get(), jsonProvider.get());
  }

  public static LauncherRefresher_Factory create(Provider<Context> contextProvider,
      Provider<LauncherStore> storeProvider, Provider<LauncherShortcuts> shortcutsProvider,
      Provider<SessionRepository> sessionProvider,
      Provider<TradingAccountsApi> accountsApiProvider,
      Provider<TradingApi> tradingApiProvider, Provider<MarketApi> marketApiProvider,
      Provider<MeApi> meApiProvider, Provider<Json> jsonProvider) {
    return new LauncherRefresher_Factory(contextProvider, storeProvider, shortcutsProvider, sessionProvider, accountsApiProvider, tradingApiProvider, marketApiProvider, meApiProvider, jsonProvider);
  }

  /**
   * Builds the refresher directly for callers that already hold the nine dependencies.
   */
  public static LauncherRefresher newInstance(Context context, LauncherStore store,
      LauncherShortcuts shortcuts, SessionRepository session,
      TradingAccountsApi accountsApi, TradingApi tradingApi, MarketApi marketApi, MeApi meApi,
      Json json) {
    return new LauncherRefresher(context, store, shortcuts, session, accountsApi, tradingApi, marketApi, meApi, json);
  }
}
