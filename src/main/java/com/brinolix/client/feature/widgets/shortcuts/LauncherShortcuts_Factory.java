/*
 * Supplies LauncherShortcuts to Dagger. create only stores the Context provider, and every get()
 * call resolves a Context and builds a new LauncherShortcuts through newInstance, so nothing is
 * cached in this factory.
 */
package com.brinolix.client.feature.widgets.shortcuts;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LauncherShortcuts_Factory implements Factory<LauncherShortcuts> {
  private final Provider<Context> contextProvider;

  private LauncherShortcuts_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LauncherShortcuts get() {
    return newInstance(contextProvider.get());
  }

  public static LauncherShortcuts_Factory create(Provider<Context> contextProvider) {
    return new LauncherShortcuts_Factory(contextProvider);
  }

  public static LauncherShortcuts newInstance(Context context) {
    return new LauncherShortcuts(context);
  }
}
