/*
 * Registers UnlockViewModel in Hilt's ViewModel maps. BindsModule files the instance under its
 * class key as a ViewModel, and KeyModule files a true flag under the same key.
 */
package com.brinolix.client.feature.auth.passcode;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class UnlockViewModel_HiltModules {
  /**
   * The private constructor keeps this grouping class from being instantiated.
   */
  private UnlockViewModel_HiltModules() {}

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(UnlockViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(UnlockViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(UnlockViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Always true; the entry's presence marks the key.
      return true;
    }
  }
}
