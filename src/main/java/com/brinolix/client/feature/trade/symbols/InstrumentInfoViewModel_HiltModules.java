/*
 * Registers InstrumentInfoViewModel under one lazy class key as a ViewModel map entry through
 * BindsModule, and as a boolean marker through KeyModule.
 */
package com.brinolix.client.feature.trade.symbols;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class InstrumentInfoViewModel_HiltModules {
  private InstrumentInfoViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(InstrumentInfoViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(InstrumentInfoViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always true. The marker map is read for its keys, not its values.
     */
    @Provides
    @IntoMap
    @LazyClassKey(InstrumentInfoViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
