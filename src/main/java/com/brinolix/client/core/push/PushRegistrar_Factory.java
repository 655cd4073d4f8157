/*
 * Builds PushRegistrar objects for dependency injection from eight providers: Firebase push,
 * MeApi, device ids, network config, sessions, sign-out hooks, JSON and a coroutine scope. create
 * stores the providers. get pulls one value from each, in constructor order, and passes them to
 * newInstance, which calls the constructor directly. Every get call asks each provider again, so
 * whether collaborators are shared between registrars depends only on how those providers are
 * scoped.
 */
package com.brinolix.client.core.push;

import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.core.data.repository.SignOutHooks;
import com.brinolix.client.core.network.NetworkConfig;
import com.brinolix.client.core.network.api.MeApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.json.Json;

public final class PushRegistrar_Factory implements Factory<PushRegistrar> {
  private final Provider<FirebasePush> firebaseProvider;

  private final Provider<MeApi> meApiProvider;

  private final Provider<DeviceIdSource> deviceIdsProvider;

  private final Provider<NetworkConfig> networkConfigProvider;

  private final Provider<SessionRepository> sessionsProvider;

  private final Provider<SignOutHooks> signOutHooksProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<CoroutineScope> scopeProvider;

  /**
   * Private, so instances come only through create; each field holds its provider unresolved until
   * get runs.
   */
  private PushRegistrar_Factory(Provider<FirebasePush> firebaseProvider,
      Provider<MeApi> meApiProvider, Provider<DeviceIdSource> deviceIdsProvider,
      Provider<NetworkConfig> networkConfigProvider, Provider<SessionRepository> sessionsProvider,
      Provider<SignOutHooks> signOutHooksProvider, Provider<Json> jsonProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.firebaseProvider = firebaseProvider;
    this.meApiProvider = meApiProvider;
    this.deviceIdsProvider = deviceIdsProvider;
    this.networkConfigProvider = networkConfigProvider;
    this.sessionsProvider = sessionsProvider;
    this.signOutHooksProvider = signOutHooksProvider;
    this.jsonProvider = jsonProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public PushRegistrar get() {
    // A new PushRegistrar is built on every call, and the providers are resolved here rather than
    // at create time, so no dependency is touched until a registrar is first requested.
    return newInstance(firebaseProvider.get(), meApiProvider.get(), deviceIdsProvider.get(), networkConfigProvider.get(), sessionsProvider.get(), signOutHooksProvider.get(), jsonProvider.get(), scopeProvider.get());
  }

  public static PushRegistrar_Factory create(Provider<FirebasePush> firebaseProvider,
      Provider<MeApi> meApiProvider, Provider<DeviceIdSource> deviceIdsProvider,
      Provider<NetworkConfig> networkConfigProvider, Provider<SessionRepository> sessionsProvider,
      Provider<SignOutHooks> signOutHooksProvider, Provider<Json> jsonProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new PushRegistrar_Factory(firebaseProvider, meApiProvider, deviceIdsProvider, networkConfigProvider, sessionsProvider, signOutHooksProvider, jsonProvider, scopeProvider);
  }

  /**
   * Builds a registrar from dependencies that are already resolved, skipping the providers; get
   * uses this same path.
   */
  public static PushRegistrar newInstance(FirebasePush firebase, MeApi meApi,
      DeviceIdSource deviceIds, NetworkConfig networkConfig, SessionRepository sessions,
      SignOutHooks signOutHooks, Json json, CoroutineScope scope) {
    return new PushRegistrar(firebase, meApi, deviceIds, networkConfig, sessions, signOutHooks, json, scope);
  }
}
