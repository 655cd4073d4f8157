/*
 * Builds SecurityRepository from an AuthApi, a MeApi, a ProfileRepository, a TokenStore, a
 * RealtimeClient and a Json instance. create() stores one provider per dependency, and get()
 * resolves them in that order before handing the values to newInstance, which invokes the
 * constructor, so every get() returns a new repository. The ProfileRepository is taken from its
 * provider inside get(), so building a SecurityRepository also runs whatever that provider does to
 * produce it.
 */
package com.brinolix.client.feature.profile.data;

import com.brinolix.client.core.network.api.AuthApi;
import com.brinolix.client.core.network.api.MeApi;
import com.brinolix.client.core.network.auth.TokenStore;
import com.brinolix.client.core.network.ws.RealtimeClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class SecurityRepository_Factory implements Factory<SecurityRepository> {
  private final Provider<AuthApi> authApiProvider;

  private final Provider<MeApi> meApiProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  /**
   * The TokenStore is obtained from its provider at each get(), not when the factory is created.
   */
  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<RealtimeClient> realtimeClientProvider;

  private final Provider<Json> jsonProvider;

  private SecurityRepository_Factory(Provider<AuthApi> authApiProvider,
      Provider<MeApi> meApiProvider, Provider<ProfileRepository> profileRepositoryProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<RealtimeClient> realtimeClientProvider,
      Provider<Json> jsonProvider) {
    this.authApiProvider = authApiProvider;
    this.meApiProvider = meApiProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.realtimeClientProvider = realtimeClientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public SecurityRepository get() {
    // If any provider throws, no repository is built, and the providers after it in the argument
    // list are not asked.
    return newInstance(authApiProvider.get(), meApiProvider.get(), profileRepositoryProvider.get(), tokenStoreProvider.get(), realtimeClientProvider.get(), jsonProvider.get());
  }

  public static SecurityRepository_Factory create(Provider<AuthApi> authApiProvider,
      Provider<MeApi> meApiProvider, Provider<ProfileRepository> profileRepositoryProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<RealtimeClient> realtimeClientProvider,
      Provider<Json> jsonProvider) {
    return new SecurityRepository_Factory(authApiProvider, meApiProvider, profileRepositoryProvider, tokenStoreProvider, realtimeClientProvider, jsonProvider);
  }

  public static SecurityRepository newInstance(AuthApi authApi, MeApi meApi,
      ProfileRepository profileRepository, TokenStore tokenStore, RealtimeClient realtimeClient,
      Json json) {
    return new SecurityRepository(authApi, meApi, profileRepository, tokenStore, realtimeClient, json);
  }
}
