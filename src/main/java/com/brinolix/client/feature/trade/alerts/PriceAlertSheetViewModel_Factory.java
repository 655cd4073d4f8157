/*
 * Builds PriceAlertSheetViewModel instances for Dagger from three providers: price alerts, quotes
 * and market data. create stores the providers. get resolves all three on each call and passes
 * them to newInstance, which calls the constructor directly.
 */
package com.brinolix.client.feature.trade.alerts;

import com.brinolix.client.feature.trade.data.MarketDataRepository;
import com.brinolix.client.feature.trade.data.PriceAlertRepository;
import com.brinolix.client.feature.trade.data.QuoteRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PriceAlertSheetViewModel_Factory implements Factory<PriceAlertSheetViewModel> {
  /**
   * Providers are held rather than resolved repositories, so each get call fetches whatever
   * instance its binding yields at that moment.
   */
  private final Provider<PriceAlertRepository> alertsProvider;

  private final Provider<QuoteRepository> quotesProvider;

  private final Provider<MarketDataRepository> marketDataProvider;

  private PriceAlertSheetViewModel_Factory(Provider<PriceAlertRepository> alertsProvider,
      Provider<QuoteRepository> quotesProvider, Provider<MarketDataRepository> marketDataProvider) {
    this.alertsProvider = alertsProvider;
    this.quotesProvider = quotesProvider;
    this.marketDataProvider = marketDataProvider;
  }

  @Override
  public PriceAlertSheetViewModel get() {
    // Providers are resolved left to right: alerts, then quotes, then market data. If one throws,
    // the later ones are never asked and no view model is built. A new view model comes back on
    // every call.
    return newInstance(alertsProvider.get(), quotesProvider.get(), marketDataProvider.get());
  }

  public static PriceAlertSheetViewModel_Factory create(
      Provider<PriceAlertRepository> alertsProvider, Provider<QuoteRepository> quotesProvider,
      Provider<MarketDataRepository> marketDataProvider) {
    // Argument order matches the private constructor. Each of the three provider types differs, so
    // a mix-up fails to compile.
    return new PriceAlertSheetViewModel_Factory(alertsProvider, quotesProvider, marketDataProvider);
  }

  /**
   * Static, so callers holding the three repositories can build the view model directly, without
   * any provider.
   */
  public static PriceAlertSheetViewModel newInstance(PriceAlertRepository alerts,
      QuoteRepository quotes, MarketDataRepository marketData) {
    return new PriceAlertSheetViewModel(alerts, quotes, marketData);
  }
}
