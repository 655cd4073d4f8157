/*
 * Registers DepositDetailViewModel in two Dagger map multibindings keyed by its class. BindsModule
 * maps the key to the view model itself as a ViewModel, and KeyModule maps the same key to true.
 */
package com.brinolix.client.feature.fund.deposit;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DepositDetailViewModel_HiltModules {
  private DepositDetailViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The abstract method carries no body; it only tells Dagger to use DepositDetailViewModel as
     * the ViewModel value for this key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DepositDetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(DepositDetailViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DepositDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
