/*
 * Registers ChartSymbolsViewModel twice under the same lazy class key: once as a ViewModel map
 * entry and once as a boolean marker entry.
 */
package com.brinolix.client.feature.trade.prochart;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChartSymbolsViewModel_HiltModules {
  private ChartSymbolsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ChartSymbolsViewModel.class)
    public abstract ViewModel binds(ChartSymbolsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true. Only the entry's key marks the class as present in the marker map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ChartSymbolsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
