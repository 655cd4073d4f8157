/*
 * Builds StoriesRepository for Dagger from four providers: the content API, a JSON serializer, the
 * session repository and a coroutine scope. create stores the providers without resolving them.
 * get resolves each in constructor order and hands the results to newInstance, which makes the
 * single constructor call.
 */
package com.brinolix.client.feature.home.data;

import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.core.network.api.ContentApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.json.Json;

public final class StoriesRepository_Factory implements Factory<StoriesRepository> {
  private final Provider<ContentApi> contentApiProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  /**
   * The injected scope decides how long the repository's launched work can run, because this
   * factory creates no scope of its own.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private StoriesRepository_Factory(Provider<ContentApi> contentApiProvider,
      Provider<Json> jsonProvider, Provider<SessionRepository> sessionRepositoryProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contentApiProvider = contentApiProvider;
    this.jsonProvider = jsonProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public StoriesRepository get() {
    // All four providers are asked on each call, with no caching here, so sharing of the session
    // repository or scope across calls depends on their bindings.
    return newInstance(contentApiProvider.get(), jsonProvider.get(), sessionRepositoryProvider.get(), scopeProvider.get());
  }

  public static StoriesRepository_Factory create(Provider<ContentApi> contentApiProvider,
      Provider<Json> jsonProvider, Provider<SessionRepository> sessionRepositoryProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new StoriesRepository_Factory(contentApiProvider, jsonProvider, sessionRepositoryProvider, scopeProvider);
  }

  /**
   * Builds the repository straight from existing values. The content API comes first and the scope
   * last, matching the constructor.
   */
  public static StoriesRepository newInstance(ContentApi contentApi, Json json,
      SessionRepository sessionRepository, CoroutineScope scope) {
    return new StoriesRepository(contentApi, json, sessionRepository, scope);
  }
}
