/*
 * Adds PushLinksViewModel to two Dagger maps keyed lazily by its class. BindsModule puts the view
 * model under ViewModel, and KeyModule puts a true flag under the same key.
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

public final class PushLinksViewModel_HiltModules {
  private PushLinksViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the concrete view model as a ViewModel in a map keyed by its class name.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PushLinksViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PushLinksViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The constant true records only that the key is present in the map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PushLinksViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
