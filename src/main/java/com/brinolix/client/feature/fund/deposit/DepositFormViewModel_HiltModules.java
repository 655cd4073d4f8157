/*
 * Puts DepositFormViewModel into two Dagger map multibindings under its class key. BindsModule
 * supplies the view model itself as a ViewModel value, and KeyModule supplies true for the same
 * key.
 */
package com.brinolix.client.feature.fund.deposit;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DepositFormViewModel_HiltModules {
  /**
   * The private constructor keeps the outer class from being instantiated; it only groups the two
   * modules.
   */
  private DepositFormViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DepositFormViewModel.class)
    public abstract ViewModel binds(DepositFormViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DepositFormViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
