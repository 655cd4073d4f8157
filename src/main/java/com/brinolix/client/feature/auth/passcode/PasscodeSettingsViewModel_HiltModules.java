/*
 * Registers PasscodeSettingsViewModel in Hilt's ViewModel maps. BindsModule files the instance
 * under its class key as a ViewModel, and KeyModule files a true flag under the same key.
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

public final class PasscodeSettingsViewModel_HiltModules {
  /**
   * The private constructor keeps this container class from being instantiated; only its nested
   * modules are used.
   */
  private PasscodeSettingsViewModel_HiltModules() {}

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(PasscodeSettingsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PasscodeSettingsViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(PasscodeSettingsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The constant true exists only so the key appears in the map.
      return true;
    }
  }
}
