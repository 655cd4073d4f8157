/*
 * Builds AccountRepository from MeApi, MetaApi, ProfileRepository and Json providers. create()
 * only stores the providers, and nothing is resolved until get(). get() asks each provider in
 * constructor order and passes the four values to newInstance, which calls the constructor. Each
 * get() therefore builds a new AccountRepository.
 */
package com.brinolix.client.feature.profile.data;

import com.brinolix.client.core.network.api.MeApi;
import com.brinolix.client.core.network.api.MetaApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class AccountRepository_Factory implements Factory<AccountRepository> {
  private final Provider<MeApi> meApiProvider;

  private final Provider<MetaApi> metaApiProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<Json> jsonProvider;

  private AccountRepository_Factory(Provider<MeApi> meApiProvider,
      Provider<MetaApi> metaApiProvider, Provider<ProfileRepository> profileRepositoryProvider,
      Provider<Json> jsonProvider) {
    this.meApiProvider = meApiProvider;
    this.metaApiProvider = metaApiProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public AccountRepository get() {
    // If a provider throws, the exception leaves get() and no repository is built; providers
    // earlier in the argument list have already been asked by then.
    return newInstance(meApiProvider.get(), metaApiProvider.get(), profileRepositoryProvider.get(), jsonProvider.get());
  }

  public static AccountRepository_Factory create(Provider<MeApi> meApiProvider,
      Provider<MetaApi> metaApiProvider, Provider<ProfileRepository> profileRepositoryProvider,
      Provider<Json> jsonProvider) {
    return new AccountRepository_Factory(meApiProvider, metaApiProvider, profileRepositoryProvider, jsonProvider);
  }

  public static AccountRepository newInstance(MeApi meApi, MetaApi metaApi,
      ProfileRepository profileRepository, Json json) {
    return new AccountRepository(meApi, metaApi, profileRepository, json);
  }
}
