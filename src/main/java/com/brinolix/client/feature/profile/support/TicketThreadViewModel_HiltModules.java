/*
 * Registers TicketThreadViewModel in Hilt's view model maps under one lazy class key. BindsModule
 * maps that key to the instance typed as ViewModel, and KeyModule puts true under the same key to
 * mark the class as injectable.
 */
package com.brinolix.client.feature.profile.support;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TicketThreadViewModel_HiltModules {
  private TicketThreadViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TicketThreadViewModel.class)
    public abstract ViewModel binds(TicketThreadViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TicketThreadViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
