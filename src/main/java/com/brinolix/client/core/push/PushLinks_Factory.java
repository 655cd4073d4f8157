/*
 * Builds PushLinks for Dagger from a NotificationsApi, a Json and a CoroutineScope. create stores
 * the three providers without resolving them. Each get() reads all three in constructor order and
 * passes them to newInstance, which returns a new PushLinks every time. PushLinksViewModel_Factory
 * takes a PushLinks provider, which may be wired to this factory.
 */
package com.brinolix.client.core.push;

import com.brinolix.client.core.network.api.NotificationsApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.json.Json;

public final class PushLinks_Factory implements Factory<PushLinks> {
  private final Provider<NotificationsApi> notificationsApiProvider;

  private final Provider<Json> jsonProvider;

  /**
   * The scope is handed to PushLinks unchanged; its lifetime depends on the scope binding.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private PushLinks_Factory(Provider<NotificationsApi> notificationsApiProvider,
      Provider<Json> jsonProvider, Provider<CoroutineScope> scopeProvider) {
    this.notificationsApiProvider = notificationsApiProvider;
    this.jsonProvider = jsonProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public PushLinks get() {
    // Providers are read in constructor order, and a new PushLinks results on every call.
    return newInstance(notificationsApiProvider.get(), jsonProvider.get(), scopeProvider.get());
  }

  public static PushLinks_Factory create(Provider<NotificationsApi> notificationsApiProvider,
      Provider<Json> jsonProvider, Provider<CoroutineScope> scopeProvider) {
    return new PushLinks_Factory(notificationsApiProvider, jsonProvider, scopeProvider);
  }

  public static PushLinks newInstance(NotificationsApi notificationsApi, Json json,
      CoroutineScope scope) {
    // The argument order must match the PushLinks constructor, and no null check is made.
    return new PushLinks(notificationsApi, json, scope);
  }
}
