/*
 * Builds HomeRepository for Dagger from five providers: the profile, funds and content APIs, a
 * JSON serializer and the sign-out hooks. create stores the providers without resolving them. get
 * resolves each one in constructor order and passes the results to newInstance, which performs the
 * single constructor call.
 */
package com.brinolix.client.feature.home.data;

import com.brinolix.client.core.data.repository.SignOutHooks;
import com.brinolix.client.core.network.api.ContentApi;
import com.brinolix.client.core.network.api.FundsApi;
import com.brinolix.client.core.network.api.MeApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class HomeRepository_Factory implements Factory<HomeRepository> {
  private final Provider<MeApi> meApiProvider;

  private final Provider<FundsApi> fundsApiProvider;

  private final Provider<ContentApi> contentApiProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<SignOutHooks> signOutHooksProvider;

  private HomeRepository_Factory(Provider<MeApi> meApiProvider, Provider<FundsApi> fundsApiProvider,
      Provider<ContentApi> contentApiProvider, Provider<Json> jsonProvider,
      Provider<SignOutHooks> signOutHooksProvider) {
    this.meApiProvider = meApiProvider;
    this.fundsApiProvider = fundsApiProvider;
    this.contentApiProvider = contentApiProvider;
    this.jsonProvider = jsonProvider;
    this.signOutHooksProvider = signOutHooksProvider;
  }

  @Override
  public HomeRepository get() {
    // All five providers are asked on every call, and none of the values is cached here. Reuse
    // across calls therefore depends only on how each dependency is bound.
    return newInstance(meApiProvider.get(), fundsApiProvider.get(), contentApiProvider.get(), jsonProvider.get(), signOutHooksProvider.get());
  }

  /**
   * Holding providers rather than values lets the object graph wire this factory before any API or
   * serializer exists.
   */
  public static HomeRepository_Factory create(Provider<MeApi> meApiProvider,
      Provider<FundsApi> fundsApiProvider, Provider<ContentApi> contentApiProvider,
      Provider<Json> jsonProvider, Provider<SignOutHooks> signOutHooksProvider) {
    return new HomeRepository_Factory(meApiProvider, fundsApiProvider, contentApiProvider, jsonProvider, signOutHooksProvider);
  }

  /**
   * The arguments must follow constructor order, with meApi, fundsApi, contentApi, json and then
   * signOutHooks. All three APIs are typed separately, so a swap is caught at compile time.
   */
  public static HomeRepository newInstance(MeApi meApi, FundsApi fundsApi, ContentApi contentApi,
      Json json, SignOutHooks signOutHooks) {
    return new HomeRepository(meApi, fundsApi, contentApi, json, signOutHooks);
  }
}
