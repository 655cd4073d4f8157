/*
 * Declares two Dagger modules that register CloseAllViewModel under a lazy class key: BindsModule
 * maps the key to the injected instance typed as ViewModel, and KeyModule maps the same key to
 * true.
 */
package com.brinolix.client.feature.trade.portfolio;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CloseAllViewModel_HiltModules {
  private CloseAllViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CloseAllViewModel.class)
    public abstract ViewModel binds(CloseAllViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CloseAllViewModel.class)
    public static boolean provide() {
      // The key's presence in the map matters, not the value, so it is always true.
      return true;
    }
  }
}
