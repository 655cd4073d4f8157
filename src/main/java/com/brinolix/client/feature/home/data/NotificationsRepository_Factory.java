/*
 * Builds NotificationsRepository for Dagger. Its providers supply the notifications API, the
 * realtime client, a JSON serializer, the session repository and a coroutine scope. create only
 * captures the providers. Each get resolves all five in constructor order and passes them to
 * newInstance, which makes the one constructor call.
 */
package com.brinolix.client.feature.home.data;

import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.core.network.api.NotificationsApi;
import com.brinolix.client.core.network.ws.RealtimeClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.json.Json;

public final class NotificationsRepository_Factory implements Factory<NotificationsRepository> {
  private final Provider<NotificationsApi> apiProvider;

  private final Provider<RealtimeClient> realtimeClientProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  /**
   * The scope comes from the graph rather than being created here. Its lifetime, and so the
   * lifetime of any work the repository launches in it, is set by that binding.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private NotificationsRepository_Factory(Provider<NotificationsApi> apiProvider,
      Provider<RealtimeClient> realtimeClientProvider, Provider<Json> jsonProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.apiProvider = apiProvider;
    this.realtimeClientProvider = realtimeClientProvider;
    this.jsonProvider = jsonProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public NotificationsRepository get() {
    // Every call resolves each provider afresh and caches nothing here. Whether two repositories
    // share a realtime client, session or scope depends on the bindings.
    return newInstance(apiProvider.get(), realtimeClientProvider.get(), jsonProvider.get(), sessionRepositoryProvider.get(), scopeProvider.get());
  }

  /**
   * Wiring with providers postpones building the realtime client and the session repository until
   * the first get call.
   */
  public static NotificationsRepository_Factory create(Provider<NotificationsApi> apiProvider,
      Provider<RealtimeClient> realtimeClientProvider, Provider<Json> jsonProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new NotificationsRepository_Factory(apiProvider, realtimeClientProvider, jsonProvider, sessionRepositoryProvider, scopeProvider);
  }

  /**
   * This is a direct construction path for values already in hand. Its parameter order must match
   * the constructor, and get relies on that order.
   */
  public static NotificationsRepository newInstance(NotificationsApi api,
      RealtimeClient realtimeClient, Json json, SessionRepository sessionRepository,
      CoroutineScope scope) {
    return new NotificationsRepository(api, realtimeClient, json, sessionRepository, scope);
  }
}
