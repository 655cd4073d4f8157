/*
 * Puts ShellBadgesViewModel into two Dagger map multibindings keyed by its class through
 * LazyClassKey. KeyModule adds a marker entry, and BindsModule maps the same key to the instance,
 * typed as ViewModel.
 */
package com.brinolix.client.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ShellBadgesViewModel_HiltModules {
  private ShellBadgesViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ShellBadgesViewModel.class)
    public static boolean provide() {
      // Only the presence of the key matters, so the value is a constant flag.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ShellBadgesViewModel.class)
    public abstract ViewModel binds(ShellBadgesViewModel vm);
  }
}
