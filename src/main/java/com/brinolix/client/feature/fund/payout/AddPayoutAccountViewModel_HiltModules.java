/*
 * Registers AddPayoutAccountViewModel with Hilt's view model lookup. BindsModule puts the instance
 * into a map of ViewModel keyed by class name, and KeyModule puts true under the same key to mark
 * the class as injectable, so both keys must name the same class.
 */
package com.brinolix.client.feature.fund.payout;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AddPayoutAccountViewModel_HiltModules {
  private AddPayoutAccountViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AddPayoutAccountViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AddPayoutAccountViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AddPayoutAccountViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
