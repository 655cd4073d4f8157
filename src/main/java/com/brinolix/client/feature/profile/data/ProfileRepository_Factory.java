/*
 * Builds ProfileRepository from MeApi, MetaApi, Json, SessionRepository, RealtimeClient and
 * CoroutineScope providers. Creating the factory only stores the providers; get() resolves all six
 * in constructor order and passes them to newInstance, which calls the constructor, so each get()
 * builds a new repository. The constructors of AccountRepository, KycRepository and
 * SecurityRepository each take a ProfileRepository, so the object built here is one of their
 * dependencies.
 */
package com.brinolix.client.feature.profile.data;

import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.core.network.api.MeApi;
import com.brinolix.client.core.network.api.MetaApi;
import com.brinolix.client.core.network.ws.RealtimeClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.json.Json;

public final class ProfileRepository_Factory implements Factory<ProfileRepository> {
  private final Provider<MeApi> meApiProvider;

  private final Provider<MetaApi> metaApiProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<RealtimeClient> realtimeClientProvider;

  /**
   * The CoroutineScope is passed through as received; this factory neither creates nor cancels it.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private ProfileRepository_Factory(Provider<MeApi> meApiProvider, Provider<MetaApi> metaApiProvider,
      Provider<Json> jsonProvider, Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RealtimeClient> realtimeClientProvider, Provider<CoroutineScope> scopeProvider) {
    this.meApiProvider = meApiProvider;
    this.metaApiProvider = metaApiProvider;
    this.jsonProvider = jsonProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.realtimeClientProvider = realtimeClientProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public ProfileRepository get() {
    // With providers giving m, t, j, s, r and c, this returns new ProfileRepository(m, t, j, s, r,
    // c).
    return newInstance(meApiProvider.get(), metaApiProvider.get(), jsonProvider.get(), sessionRepositoryProvider.get(), realtimeClientProvider.get(), scopeProvider.get());
  }

  public static ProfileRepository_Factory create(Provider<MeApi> meApiProvider,
      Provider<MetaApi> metaApiProvider, Provider<Json> jsonProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RealtimeClient> realtimeClientProvider, Provider<CoroutineScope> scopeProvider) {
    return new ProfileRepository_Factory(meApiProvider, metaApiProvider, jsonProvider, sessionRepositoryProvider, realtimeClientProvider, scopeProvider);
  }

  public static ProfileRepository newInstance(MeApi meApi, MetaApi metaApi, Json json,
      SessionRepository sessionRepository, RealtimeClient realtimeClient, CoroutineScope scope) {
    return new ProfileRepository(meApi, metaApi, json, sessionRepository, realtimeClient, scope);
  }
}
