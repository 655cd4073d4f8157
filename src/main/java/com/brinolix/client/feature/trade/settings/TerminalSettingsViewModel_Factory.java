/*
 * Builds TerminalSettingsViewModel for the dependency graph from six dependencies: client
 * settings, the app and trade preference stores, chart views, trade accounts and the session
 * repository. create captures one provider for each. Every get call resolves all six in turn and
 * passes them to newInstance, which forwards them to the constructor unchanged.
 */
package com.brinolix.client.feature.trade.settings;

import com.brinolix.client.core.data.preferences.AppPreferencesStore;
import com.brinolix.client.core.data.repository.ClientSettingsRepository;
import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.feature.trade.data.TradeAccountRepository;
import com.brinolix.client.feature.trade.data.TradePreferencesStore;
import com.brinolix.client.feature.trade.instrument.chart.ChartViewStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TerminalSettingsViewModel_Factory implements Factory<TerminalSettingsViewModel> {
  private final Provider<ClientSettingsRepository> clientSettingsProvider;

  private final Provider<AppPreferencesStore> appPreferencesProvider;

  private final Provider<TradePreferencesStore> preferencesProvider;

  private final Provider<ChartViewStore> chartViewsProvider;

  private final Provider<TradeAccountRepository> accountsProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  /**
   * The constructor is private, so create is the only way to build this factory. Each provider is
   * stored as given and is not called until get runs.
   */
  private TerminalSettingsViewModel_Factory(
      Provider<ClientSettingsRepository> clientSettingsProvider,
      Provider<AppPreferencesStore> appPreferencesProvider,
      Provider<TradePreferencesStore> preferencesProvider,
      Provider<ChartViewStore> chartViewsProvider,
      Provider<TradeAccountRepository> accountsProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.clientSettingsProvider = clientSettingsProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.preferencesProvider = preferencesProvider;
    this.chartViewsProvider = chartViewsProvider;
    this.accountsProvider = accountsProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public TerminalSettingsViewModel get() {
    // All six providers are called on each get, in the same order as the constructor's parameters.
    // A new view model is built every time, and whether the dependencies are shared depends only
    // on their own bindings.
    return newInstance(clientSettingsProvider.get(), appPreferencesProvider.get(), preferencesProvider.get(), chartViewsProvider.get(), accountsProvider.get(), sessionRepositoryProvider.get());
  }

  public static TerminalSettingsViewModel_Factory create(
      Provider<ClientSettingsRepository> clientSettingsProvider,
      Provider<AppPreferencesStore> appPreferencesProvider,
      Provider<TradePreferencesStore> preferencesProvider,
      Provider<ChartViewStore> chartViewsProvider,
      Provider<TradeAccountRepository> accountsProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new TerminalSettingsViewModel_Factory(clientSettingsProvider, appPreferencesProvider, preferencesProvider, chartViewsProvider, accountsProvider, sessionRepositoryProvider);
  }

  /**
   * It is public so a caller can build the view model directly with explicit dependencies. The
   * argument list mirrors the constructor's, so adding a constructor parameter means changing this
   * method, get and create together.
   */
  public static TerminalSettingsViewModel newInstance(ClientSettingsRepository clientSettings,
      AppPreferencesStore appPreferences, TradePreferencesStore preferences,
      ChartViewStore chartViews, TradeAccountRepository accounts,
      SessionRepository sessionRepository) {
    return new TerminalSettingsViewModel(clientSettings, appPreferences, preferences, chartViews, accounts, sessionRepository);
  }
}
