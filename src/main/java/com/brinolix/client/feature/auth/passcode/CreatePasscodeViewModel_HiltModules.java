/*
 * Registers CreatePasscodeViewModel in Hilt's ViewModel maps. BindsModule files the instance under
 * its class key as a ViewModel, and KeyModule files a true flag under the same key.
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

public final class CreatePasscodeViewModel_HiltModules {
  /**
   * The private constructor means this class only groups the two modules and is never
   * instantiated.
   */
  private CreatePasscodeViewModel_HiltModules() {}

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(CreatePasscodeViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(CreatePasscodeViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(CreatePasscodeViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // A constant true, whose presence in the map marks the class key rather than carrying data.
      return true;
    }
  }
}
