/*
 * Adds VerifyContactViewModel to two Dagger maps keyed by its class. BindsModule binds the
 * instance as a ViewModel, and KeyModule contributes a constant true under the same key.
 */
package com.brinolix.client.feature.profile.details;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VerifyContactViewModel_HiltModules {
  private VerifyContactViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VerifyContactViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(VerifyContactViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value never varies, so the entry carries information only through its key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(VerifyContactViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
