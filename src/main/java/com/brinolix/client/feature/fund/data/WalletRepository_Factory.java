/*
 * Builds WalletRepository, which has the widest set of dependencies in this package: two network
 * APIs (FundsApi and MeApi), a RealtimeClient, a Json, a SessionRepository and a CoroutineScope.
 * create stores the six providers, get resolves each once per call in constructor order, and
 * newInstance calls the constructor. The CoroutineScope is injected rather than created here, so
 * the lifetime of any work run in it is set by whoever binds that scope.
 */
package com.brinolix.client.feature.fund.data;

import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.core.network.api.FundsApi;
import com.brinolix.client.core.network.api.MeApi;
import com.brinolix.client.core.network.ws.RealtimeClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.json.Json;

public final class WalletRepository_Factory implements Factory<WalletRepository> {
  private final Provider<FundsApi> fundsApiProvider;

  private final Provider<MeApi> meApiProvider;

  private final Provider<RealtimeClient> realtimeClientProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  /**
   * The scope comes from the graph; this factory neither creates nor cancels it.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private WalletRepository_Factory(Provider<FundsApi> fundsApiProvider,
      Provider<MeApi> meApiProvider, Provider<RealtimeClient> realtimeClientProvider,
      Provider<Json> jsonProvider, Provider<SessionRepository> sessionRepositoryProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.fundsApiProvider = fundsApiProvider;
    this.meApiProvider = meApiProvider;
    this.realtimeClientProvider = realtimeClientProvider;
    this.jsonProvider = jsonProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public WalletRepository get() {
    // All six providers are resolved on every call and a new WalletRepository is built each time.
    // Any sharing of the inner objects depends on how they are bound.
    return newInstance(fundsApiProvider.get(), meApiProvider.get(), realtimeClientProvider.get(), jsonProvider.get(), sessionRepositoryProvider.get(), scopeProvider.get());
  }

  public static WalletRepository_Factory create(Provider<FundsApi> fundsApiProvider,
      Provider<MeApi> meApiProvider, Provider<RealtimeClient> realtimeClientProvider,
      Provider<Json> jsonProvider, Provider<SessionRepository> sessionRepositoryProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new WalletRepository_Factory(fundsApiProvider, meApiProvider, realtimeClientProvider, jsonProvider, sessionRepositoryProvider, scopeProvider);
  }

  public static WalletRepository newInstance(FundsApi fundsApi, MeApi meApi,
      RealtimeClient realtimeClient, Json json, SessionRepository sessionRepository,
      CoroutineScope scope) {
    return new WalletRepository(fundsApi, meApi, realtimeClient, json, sessionRepository, scope);
  }
}
