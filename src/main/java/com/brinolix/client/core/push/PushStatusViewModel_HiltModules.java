/*
 * Declares two map contributions keyed lazily by PushStatusViewModel. BindsModule puts the view
 * model into a ViewModel map, and KeyModule puts true into a Boolean map under the same key.
 */
package com.brinolix.client.core.push;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PushStatusViewModel_HiltModules {
  private PushStatusViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PushStatusViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PushStatusViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PushStatusViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Always true, so the value itself chooses nothing; only the key it is stored under sets
      // this entry apart.
      return true;
    }
  }
}
