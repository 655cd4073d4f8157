/*
 * Registers TerminalSettingsViewModel under its lazy class key in two maps: the abstract
 * BindsModule binds it as a ViewModel, and KeyModule adds a boolean marker for the same key.
 */
package com.brinolix.client.feature.trade.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TerminalSettingsViewModel_HiltModules {
  private TerminalSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TerminalSettingsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TerminalSettingsViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns a constant true, since only the key matters for the marker map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TerminalSettingsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
