/*
 * Registers CloseAccountViewModel in two lazily keyed map multibindings. BindsModule adds the view
 * model to a ViewModel map, and KeyModule adds true to a Boolean map under the same class key.
 */
package com.brinolix.client.feature.profile.closure;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CloseAccountViewModel_HiltModules {
  private CloseAccountViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Both entries must use the same class key; changing one key without the other leaves the two
     * maps out of step.
     */
    @Binds
    @IntoMap
    @LazyClassKey(
        CloseAccountViewModel.class
    )
    @HiltViewModelMap
    public abstract ViewModel binds(CloseAccountViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        CloseAccountViewModel.class
    )
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
