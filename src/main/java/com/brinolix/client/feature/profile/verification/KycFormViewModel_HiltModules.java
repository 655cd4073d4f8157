/*
 * Registers KycFormViewModel in two Dagger map multibindings keyed by its class. BindsModule
 * supplies the injected instance as a ViewModel, and KeyModule supplies a Boolean under the
 * identical key.
 */
package com.brinolix.client.feature.profile.verification;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class KycFormViewModel_HiltModules {
  // Private, so the outer class serves only as a namespace for the modules.
  private KycFormViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        com.brinolix.client.feature.profile.verification.KycFormViewModel.class
    )
    @HiltViewModelMap
    public abstract ViewModel binds(KycFormViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        com.brinolix.client.feature.profile.verification.KycFormViewModel.class
    )
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Always true, so the entry only records that the key exists.
      return true;
    }
  }
}
