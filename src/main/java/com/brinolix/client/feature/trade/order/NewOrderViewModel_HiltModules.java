/*
 * Registers NewOrderViewModel with Dagger through two modules, each adding one entry keyed by the
 * class to a multibound map.
 */
package com.brinolix.client.feature.trade.order;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NewOrderViewModel_HiltModules {
  private NewOrderViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the ViewModel itself to the map of ViewModel values; KeyModule below puts true under
     * the same key in a separate Boolean map.
     */
    @Binds
    @IntoMap
    @LazyClassKey(NewOrderViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(NewOrderViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NewOrderViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
