/*
 * Produces LauncherSurfaces objects from six providers. create captures the providers, and every
 * get call reads one value from each, in parameter order (context, store, refresher, session,
 * active account, scope), and passes them to newInstance, which runs the LauncherSurfaces
 * constructor. The factory holds no other state. Whether the store, refresher or scope are shared
 * with other objects depends only on how those providers are bound.
 */
package com.brinolix.client.feature.widgets;

import android.content.Context;

import com.brinolix.client.core.data.repository.ActiveTradingAccountSource;
import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.feature.widgets.data.LauncherRefresher;
import com.brinolix.client.feature.widgets.data.LauncherStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class LauncherSurfaces_Factory implements Factory<LauncherSurfaces> {
  private final Provider<Context> contextProvider;

  private final Provider<LauncherStore> storeProvider;

  private final Provider<LauncherRefresher> refresherProvider;

  private final Provider<SessionRepository> sessionProvider;

  private final Provider<ActiveTradingAccountSource> activeAccountProvider;

  private final Provider<CoroutineScope> scopeProvider;

  /**
   * Private, so create is the only way to build this factory. The arguments are stored without
   * checks, so a null provider fails with a NullPointerException only when get first calls it.
   */
  private LauncherSurfaces_Factory(Provider<Context> contextProvider,
      Provider<LauncherStore> storeProvider, Provider<LauncherRefresher> refresherProvider,
      Provider<SessionRepository> sessionProvider,
      Provider<ActiveTradingAccountSource> activeAccountProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
    this.refresherProvider = refresherProvider;
    this.sessionProvider = sessionProvider;
    this.activeAccountProvider = activeAccountProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public LauncherSurfaces get() {
    // The providers are queried again on every call, so this factory never reuses a
    // LauncherSurfaces object itself. Any reuse must come from a scoped provider wrapping it.
    return newInstance(contextProvider.get(), storeProvider.get(), refresherProvider.get(), sessionProvider.get(), activeAccountProvider.get(), scopeProvider.get());
  }

  public static LauncherSurfaces_Factory create(Provider<Context> contextProvider,
      Provider<LauncherStore> storeProvider, Provider<LauncherRefresher> refresherProvider,
      Provider<SessionRepository> sessionProvider,
      Provider<ActiveTradingAccountSource> activeAccountProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new LauncherSurfaces_Factory(contextProvider, storeProvider, refresherProvider, sessionProvider, activeAccountProvider, scopeProvider);
  }

  /**
   * Lets callers that already hold all six dependencies construct LauncherSurfaces without any
   * providers.
   */
  public static LauncherSurfaces newInstance(Context context, LauncherStore store,
      LauncherRefresher refresher, SessionRepository session,
      ActiveTradingAccountSource activeAccount, CoroutineScope scope) {
    return new LauncherSurfaces(context, store, refresher, session, activeAccount, scope);
  }
}
