/*
 * Builds InstrumentViewModel for Dagger from twenty dependencies, ranging from the
 * SavedStateHandle through quote, trading, chart and session repositories to a Context and text
 * resources. Each dependency is held as a Provider, and none is resolved when the factory is
 * created. get resolves every provider and hands the values to newInstance, which calls the
 * InstrumentViewModel constructor directly. create is the only way to obtain a factory, and
 * newInstance lets code that already holds the values skip the providers.
 */
package com.brinolix.client.feature.trade.instrument;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.core.data.repository.ClientSettingsRepository;
import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.core.network.ws.RealtimeClient;
import com.brinolix.client.feature.trade.data.ChartDrawingStore;
import com.brinolix.client.feature.trade.data.ChartLayoutRepository;
import com.brinolix.client.feature.trade.data.FavoritesRepository;
import com.brinolix.client.feature.trade.data.InsightsSource;
import com.brinolix.client.feature.trade.data.MarketDataRepository;
import com.brinolix.client.feature.trade.data.PriceAlertRepository;
import com.brinolix.client.feature.trade.data.QuoteRepository;
import com.brinolix.client.feature.trade.data.TradeAccountRepository;
import com.brinolix.client.feature.trade.data.TradePreferencesStore;
import com.brinolix.client.feature.trade.data.TradingRepository;
import com.brinolix.client.feature.trade.data.TradingSettingsRepository;
import com.brinolix.client.feature.trade.instrument.chart.ChartViewStore;
import com.brinolix.client.feature.trade.instrument.extras.ChartExtrasTexts;
import com.brinolix.client.feature.trade.instrument.trading.ChartTradingTexts;
import com.brinolix.client.feature.trade.order.TradeTapHandler;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class InstrumentViewModel_Factory implements Factory<InstrumentViewModel> {
  /**
   * The twenty provider fields match InstrumentViewModel's constructor parameters one to one and
   * in the same order, so adding or reordering a parameter means matching changes to the fields,
   * the constructor, create, get and newInstance.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<QuoteRepository> quotesProvider;

  private final Provider<MarketDataRepository> marketDataProvider;

  private final Provider<FavoritesRepository> favoritesProvider;

  private final Provider<PriceAlertRepository> alertsProvider;

  private final Provider<TradePreferencesStore> preferencesProvider;

  private final Provider<TradeTapHandler> tapHandlerProvider;

  private final Provider<TradeAccountRepository> accountsProvider;

  private final Provider<TradingRepository> tradingProvider;

  private final Provider<TradingSettingsRepository> settingsProvider;

  private final Provider<ClientSettingsRepository> clientSettingsProvider;

  private final Provider<ChartViewStore> chartViewsProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<RealtimeClient> realtimeProvider;

  private final Provider<ChartTradingTexts> chartTextsProvider;

  private final Provider<ChartLayoutRepository> layoutsProvider;

  private final Provider<ChartDrawingStore> drawingStoreProvider;

  private final Provider<Context> contextProvider;

  private final Provider<InsightsSource> insightsProvider;

  private final Provider<ChartExtrasTexts> extrasTextsProvider;

  /**
   * Because the constructor is private, instances only come from create; it stores the providers
   * without calling any of them, so building the factory triggers no dependency resolution.
   */
  private InstrumentViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<QuoteRepository> quotesProvider,
      Provider<MarketDataRepository> marketDataProvider,
      Provider<FavoritesRepository> favoritesProvider,
      Provider<PriceAlertRepository> alertsProvider,
      Provider<TradePreferencesStore> preferencesProvider,
      Provider<TradeTapHandler> tapHandlerProvider,
      Provider<TradeAccountRepository> accountsProvider,
      Provider<TradingRepository> tradingProvider,
      Provider<TradingSettingsRepository> settingsProvider,
      Provider<ClientSettingsRepository> clientSettingsProvider,
      Provider<ChartViewStore> chartViewsProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RealtimeClient> realtimeProvider,
      Provider<ChartTradingTexts> chartTextsProvider,
      Provider<ChartLayoutRepository> layoutsProvider,
      Provider<ChartDrawingStore> drawingStoreProvider, Provider<Context> contextProvider,
      Provider<InsightsSource> insightsProvider, Provider<ChartExtrasTexts> extrasTextsProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.quotesProvider = quotesProvider;
    this.marketDataProvider = marketDataProvider;
    this.favoritesProvider = favoritesProvider;
    this.alertsProvider = alertsProvider;
    this.preferencesProvider = preferencesProvider;
    this.tapHandlerProvider = tapHandlerProvider;
    this.accountsProvider = accountsProvider;
    this.tradingProvider = tradingProvider;
    this.settingsProvider = settingsProvider;
    this.clientSettingsProvider = clientSettingsProvider;
    this.chartViewsProvider = chartViewsProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.realtimeProvider = realtimeProvider;
    this.chartTextsProvider = chartTextsProvider;
    this.layoutsProvider = layoutsProvider;
    this.drawingStoreProvider = drawingStoreProvider;
    this.contextProvider = contextProvider;
    this.insightsProvider = insightsProvider;
    this.extrasTextsProvider = extrasTextsProvider;
  }

  @Override
  public InstrumentViewModel get() {
    // Each call resolves all twenty providers again, left to right as Java evaluates arguments, so
    // SavedStateHandle is fetched first and ChartExtrasTexts last; if one provider throws, the
    // later ones are not resolved and no view model is built. Every call returns a new
    // InstrumentViewModel, while sharing of repository instances across calls depends on how each
    // binding is scoped.
    return newInstance(savedStateHandleProvider.get(), quotesProvider.get(), marketDataProvider.get(), favoritesProvider.get(), alertsProvider.get(), preferencesProvider.get(), tapHandlerProvider.get(), accountsProvider.get(), tradingProvider.get(), settingsProvider.get(), clientSettingsProvider.get(), chartViewsProvider.get(), sessionRepositoryProvider.get(), realtimeProvider.get(), chartTextsProvider.get(), layoutsProvider.get(), drawingStoreProvider.get(), contextProvider.get(), insightsProvider.get(), extrasTextsProvider.get());
  }

  /**
   * Forwards the providers unchanged to the private constructor; every parameter has a distinct
   * type, so a misplaced argument fails to compile, but the declared order must still match the
   * constructor.
   */
  public static InstrumentViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<QuoteRepository> quotesProvider,
      Provider<MarketDataRepository> marketDataProvider,
      Provider<FavoritesRepository> favoritesProvider,
      Provider<PriceAlertRepository> alertsProvider,
      Provider<TradePreferencesStore> preferencesProvider,
      Provider<TradeTapHandler> tapHandlerProvider,
      Provider<TradeAccountRepository> accountsProvider,
      Provider<TradingRepository> tradingProvider,
      Provider<TradingSettingsRepository> settingsProvider,
      Provider<ClientSettingsRepository> clientSettingsProvider,
      Provider<ChartViewStore> chartViewsProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RealtimeClient> realtimeProvider, Provider<ChartTradingTexts> chartTextsProvider,
      Provider<ChartLayoutRepository> layoutsProvider,
      Provider<ChartDrawingStore> drawingStoreProvider, Provider<Context> contextProvider,
      Provider<InsightsSource> insightsProvider, Provider<ChartExtrasTexts> extrasTextsProvider) {
    return new InstrumentViewModel_Factory(savedStateHandleProvider, quotesProvider, marketDataProvider, favoritesProvider, alertsProvider, preferencesProvider, tapHandlerProvider, accountsProvider, tradingProvider, settingsProvider, clientSettingsProvider, chartViewsProvider, sessionRepositoryProvider, realtimeProvider, chartTextsProvider, layoutsProvider, drawingStoreProvider, contextProvider, insightsProvider, extrasTextsProvider);
  }

  /**
   * Takes already resolved values, so a view model can be built without providers; unlike the
   * module provision factories, it performs no null check, and values reach the constructor
   * exactly as given.
   */
  public static InstrumentViewModel newInstance(SavedStateHandle savedStateHandle,
      QuoteRepository quotes, MarketDataRepository marketData, FavoritesRepository favorites,
      PriceAlertRepository alerts, TradePreferencesStore preferences, TradeTapHandler tapHandler,
      TradeAccountRepository accounts, TradingRepository trading, TradingSettingsRepository settings,
      ClientSettingsRepository clientSettings, ChartViewStore chartViews,
      SessionRepository sessionRepository, RealtimeClient realtime, ChartTradingTexts chartTexts,
      ChartLayoutRepository layouts, ChartDrawingStore drawingStore, Context context,
      InsightsSource insights, ChartExtrasTexts extrasTexts) {
    // Arguments go to the constructor in declaration order, and any validation of them is left to
    // InstrumentViewModel itself.
    return new InstrumentViewModel(savedStateHandle, quotes, marketData, favorites, alerts, preferences, tapHandler, accounts, trading, settings, clientSettings, chartViews, sessionRepository, realtime, chartTexts, layouts, drawingStore, context, insights, extrasTexts);
  }
}
