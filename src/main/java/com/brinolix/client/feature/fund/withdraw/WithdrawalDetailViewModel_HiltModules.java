/*
 * Registers WithdrawalDetailViewModel in two Dagger maps under a lazy class key. BindsModule maps
 * it as a ViewModel, and KeyModule maps the same key to true, recording only that the class is
 * bound.
 */
package com.brinolix.client.feature.fund.withdraw;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WithdrawalDetailViewModel_HiltModules {
  private WithdrawalDetailViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WithdrawalDetailViewModel.class)
    public abstract ViewModel binds(WithdrawalDetailViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WithdrawalDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
