/*
 * Builds a LauncherStore from a Context. get reads the context provider on each call and passes
 * the result to newInstance, which calls the constructor.
 */
package com.brinolix.client.feature.widgets.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LauncherStore_Factory implements Factory<LauncherStore> {
  private final Provider<Context> contextProvider;

  private LauncherStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LauncherStore get() {
    // Nothing is cached here, so each call yields a separate LauncherStore unless a wrapping
    // provider scopes it.
    return newInstance(contextProvider.get());
  }

  public static LauncherStore_Factory create(Provider<Context> contextProvider) {
    return new LauncherStore_Factory(contextProvider);
  }

  public static LauncherStore newInstance(Context context) {
    return new LauncherStore(context);
  }
}
