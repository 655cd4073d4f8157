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
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AddPayoutAccountViewModel_HiltModules {
  private AddPayoutAccountViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AddPayoutAccountViewModel.class)
    public abstract ViewModel binds(AddPayoutAccountViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AddPayoutAccountViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
