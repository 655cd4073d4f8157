/*
 * Registers ChartSymbolsViewModel twice under the same lazy class key: once as a ViewModel map
 * entry and once as a boolean marker entry.
 */
package com.brinolix.client.feature.trade.prochart;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChartSymbolsViewModel_HiltModules {
  private ChartSymbolsViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ChartSymbolsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ChartSymbolsViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true. Only the entry's key marks the class as present in the marker map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ChartSymbolsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
