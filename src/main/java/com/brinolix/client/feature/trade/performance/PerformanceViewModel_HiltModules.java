/*
 * Registers PerformanceViewModel with Dagger through two modules, each adding one entry keyed by
 * the class to a multibound map.
 */
package com.brinolix.client.feature.trade.performance;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PerformanceViewModel_HiltModules {
  private PerformanceViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the ViewModel into the map of ViewModel values; KeyModule puts true under the same key
     * in a separate Boolean map.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PerformanceViewModel.class)
    public abstract ViewModel binds(PerformanceViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PerformanceViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
