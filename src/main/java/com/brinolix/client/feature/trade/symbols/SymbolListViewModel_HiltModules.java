/*
 * Registers SymbolListViewModel under a single lazy class key, both as a ViewModel map entry and
 * as a boolean marker entry.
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

public final class SymbolListViewModel_HiltModules {
  private SymbolListViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SymbolListViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SymbolListViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Constant true. Only the presence of the key carries meaning in the marker map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SymbolListViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
