/*
 * Supplies AuthRepository to the dependency graph by holding thirteen providers, one for each
 * constructor argument, and resolving them only when get() is called. The constructor is private,
 * so create() is the only way to build the factory. get() reads every provider once and forwards
 * the values to newInstance, which invokes the AuthRepository constructor. newInstance can also be
 * called directly with ready-made values, which skips the providers. Each call to get() or
 * newInstance constructs a new AuthRepository, and the factory keeps no instance of its own.
 */
package com.brinolix.client.feature.auth.data;

import com.brinolix.client.core.data.preferences.AppPreferencesStore;
import com.brinolix.client.core.data.repository.SignOutHooks;
import com.brinolix.client.core.network.NetworkConfig;
import com.brinolix.client.core.network.api.AuthApi;
import com.brinolix.client.core.network.api.MeApi;
import com.brinolix.client.core.network.api.MetaApi;
import com.brinolix.client.core.network.auth.TokenStore;
import com.brinolix.client.core.network.ws.RealtimeClient;
import com.brinolix.client.feature.auth.google.GoogleCredentialState;
import com.brinolix.client.feature.auth.lock.AppLock;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.json.Json;

public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<AuthApi> authApiProvider;

  private final Provider<MetaApi> metaApiProvider;

  private final Provider<MeApi> meApiProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<RealtimeClient> realtimeClientProvider;

  private final Provider<AppPreferencesStore> appPreferencesProvider;

  private final Provider<AppLock> appLockProvider;

  /**
   * Yields the DeviceIdentity passed as the device argument, which is the eighth constructor
   * parameter.
   */
  private final Provider<DeviceIdentity> deviceProvider;

  private final Provider<NetworkConfig> networkConfigProvider;

  private final Provider<Json> jsonProvider;

  /**
   * Supplies the CoroutineScope handed to AuthRepository as appScope. The factory only passes it
   * through and launches nothing on it.
   */
  private final Provider<CoroutineScope> appScopeProvider;

  private final Provider<SignOutHooks> signOutHooksProvider;

  /**
   * Feeds the last constructor argument, GoogleCredentialState. The field name differs from the
   * type name, so match by position, not by name, when editing.
   */
  private final Provider<GoogleCredentialState> googleCredentialsProvider;

  /**
   * Stores the providers without calling any of them, so building the factory resolves no
   * dependency.
   */
  private AuthRepository_Factory(Provider<AuthApi> authApiProvider,
      Provider<MetaApi> metaApiProvider, Provider<MeApi> meApiProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<RealtimeClient> realtimeClientProvider,
      Provider<AppPreferencesStore> appPreferencesProvider, Provider<AppLock> appLockProvider,
      Provider<DeviceIdentity> deviceProvider, Provider<NetworkConfig> networkConfigProvider,
      Provider<Json> jsonProvider, Provider<CoroutineScope> appScopeProvider,
      Provider<SignOutHooks> signOutHooksProvider,
      Provider<GoogleCredentialState> googleCredentialsProvider) {
    this.authApiProvider = authApiProvider;
    this.metaApiProvider = metaApiProvider;
    this.meApiProvider = meApiProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.realtimeClientProvider = realtimeClientProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.appLockProvider = appLockProvider;
    this.deviceProvider = deviceProvider;
    this.networkConfigProvider = networkConfigProvider;
    this.jsonProvider = jsonProvider;
    this.appScopeProvider = appScopeProvider;
    this.signOutHooksProvider = signOutHooksProvider;
    this.googleCredentialsProvider = googleCredentialsProvider;
  }

  @Override
  public AuthRepository get() {
    // Every provider.get() runs here, in constructor parameter order. If a provider throws, no
    // AuthRepository is built and the exception reaches the caller.
    return newInstance(authApiProvider.get(), metaApiProvider.get(), meApiProvider.get(), tokenStoreProvider.get(), realtimeClientProvider.get(), appPreferencesProvider.get(), appLockProvider.get(), deviceProvider.get(), networkConfigProvider.get(), jsonProvider.get(), appScopeProvider.get(), signOutHooksProvider.get(), googleCredentialsProvider.get());
  }

  /**
   * Takes the providers in the same order as newInstance and the AuthRepository constructor.
   * Adding a dependency means updating this method, the constructor, the field list, get() and
   * newInstance together.
   */
  public static AuthRepository_Factory create(Provider<AuthApi> authApiProvider,
      Provider<MetaApi> metaApiProvider, Provider<MeApi> meApiProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<RealtimeClient> realtimeClientProvider,
      Provider<AppPreferencesStore> appPreferencesProvider, Provider<AppLock> appLockProvider,
      Provider<DeviceIdentity> deviceProvider, Provider<NetworkConfig> networkConfigProvider,
      Provider<Json> jsonProvider, Provider<CoroutineScope> appScopeProvider,
      Provider<SignOutHooks> signOutHooksProvider,
      Provider<GoogleCredentialState> googleCredentialsProvider) {
    return new AuthRepository_Factory(authApiProvider, metaApiProvider, meApiProvider, tokenStoreProvider, realtimeClientProvider, appPreferencesProvider, appLockProvider, deviceProvider, networkConfigProvider, jsonProvider, appScopeProvider, signOutHooksProvider, googleCredentialsProvider);
  }

  public static AuthRepository newInstance(AuthApi authApi, MetaApi metaApi, MeApi meApi,
      TokenStore tokenStore, RealtimeClient realtimeClient, AppPreferencesStore appPreferences,
      AppLock appLock, DeviceIdentity device, NetworkConfig networkConfig, Json json,
      CoroutineScope appScope, SignOutHooks signOutHooks, GoogleCredentialState googleCredentials) {
    // Values are forwarded by position, so this argument order must mirror the AuthRepository
    // constructor exactly.
    return new AuthRepository(authApi, metaApi, meApi, tokenStore, realtimeClient, appPreferences, appLock, device, networkConfig, json, appScope, signOutHooks, googleCredentials);
  }
}
