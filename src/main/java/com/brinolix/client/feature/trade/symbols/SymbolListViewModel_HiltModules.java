/*
 * Registers SymbolListViewModel under a single lazy class key, both as a ViewModel map entry and
 * as a boolean marker entry.
 */
package com.brinolix.client.feature.trade.symbols;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SymbolListViewModel_HiltModules {
  private SymbolListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SymbolListViewModel.class)
    public abstract ViewModel binds(SymbolListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Constant true. Only the presence of the key carries meaning in the marker map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SymbolListViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
