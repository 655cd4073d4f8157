/*
 * Puts ShellBadgesViewModel into two Dagger map multibindings keyed by its class through
 * LazyClassKey. KeyModule adds a marker entry, and BindsModule maps the same key to the instance,
 * typed as ViewModel.
 */
package com.brinolix.client.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ShellBadgesViewModel_HiltModules {
  private ShellBadgesViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ShellBadgesViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the presence of the key matters, so the value is a constant flag.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ShellBadgesViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ShellBadgesViewModel vm);
  }
}
