/*
 * Registers TerminalSettingsViewModel under its lazy class key in two maps: the abstract
 * BindsModule binds it as a ViewModel, and KeyModule adds a boolean marker for the same key.
 */
package com.brinolix.client.feature.trade.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TerminalSettingsViewModel_HiltModules {
  private TerminalSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TerminalSettingsViewModel.class)
    public abstract ViewModel binds(TerminalSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns a constant true, since only the key matters for the marker map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(TerminalSettingsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
