/*
 * Registers CopyTradingViewModel in two Dagger maps keyed by its class through LazyClassKey:
 * BindsModule maps that key to the view model itself as a ViewModel, while KeyModule maps the same
 * key to true.
 */
package com.brinolix.client.feature.referrals.copy;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class CopyTradingViewModel_HiltModules {
  private CopyTradingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CopyTradingViewModel.class)
    public abstract ViewModel binds(CopyTradingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CopyTradingViewModel.class)
    public static boolean provide() {
      // The value is constant, so an entry carries nothing beyond its key.
      return Boolean.valueOf(true);
    }
  }
}
