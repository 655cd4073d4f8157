/*
 * Builds PerformanceViewModel instances for Dagger from a SavedStateHandle, the trade account
 * repository, a PerformanceApi and a kotlinx.serialization Json instance. create() stores the four
 * providers, get() takes one value from each and passes them to newInstance, which calls the
 * constructor. newInstance also accepts ready objects directly.
 */
package com.brinolix.client.feature.trade.performance;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.core.network.api.PerformanceApi;
import com.brinolix.client.feature.trade.data.TradeAccountRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class PerformanceViewModel_Factory implements Factory<PerformanceViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<TradeAccountRepository> accountsProvider;

  private final Provider<PerformanceApi> apiProvider;

  /**
   * The Json instance comes from the graph like the repositories, so the ViewModel uses whatever
   * Json configuration that binding provides.
   */
  private final Provider<Json> jsonProvider;

  private PerformanceViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<TradeAccountRepository> accountsProvider, Provider<PerformanceApi> apiProvider,
      Provider<Json> jsonProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.accountsProvider = accountsProvider;
    this.apiProvider = apiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public PerformanceViewModel get() {
    // Reads the providers in constructor order and returns a new PerformanceViewModel on every
    // call.
    return newInstance(savedStateHandleProvider.get(), accountsProvider.get(), apiProvider.get(), jsonProvider.get());
  }

  public static PerformanceViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<TradeAccountRepository> accountsProvider, Provider<PerformanceApi> apiProvider,
      Provider<Json> jsonProvider) {
    return new PerformanceViewModel_Factory(savedStateHandleProvider, accountsProvider, apiProvider, jsonProvider);
  }

  public static PerformanceViewModel newInstance(SavedStateHandle savedStateHandle,
      TradeAccountRepository accounts, PerformanceApi api, Json json) {
    return new PerformanceViewModel(savedStateHandle, accounts, api, json);
  }
}
