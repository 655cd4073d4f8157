/*
 * Registers PriceAlertSheetViewModel in two Dagger map multibindings, both keyed lazily by its
 * class. BindsModule maps the key to the view model, typed as ViewModel, and KeyModule maps the
 * same key to true.
 */
package com.brinolix.client.feature.trade.alerts;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PriceAlertSheetViewModel_HiltModules {
  /**
   * Private, so only the nested modules are ever used and the outer holder class is never created.
   */
  private PriceAlertSheetViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PriceAlertSheetViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PriceAlertSheetViewModel viewModel);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PriceAlertSheetViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Every entry's value is fixed at true, so this map only records which classes are
      // registered.
      return true;
    }
  }
}
