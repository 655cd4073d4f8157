/*
 * Puts VerificationViewModel into two Dagger map multibindings under its class key. BindsModule
 * maps the key to the injected instance typed as ViewModel, and KeyModule maps the same key to a
 * Boolean.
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
public final class VerificationViewModel_HiltModules {
  // Private, so the outer class exists only to hold the two modules.
  private VerificationViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        com.brinolix.client.feature.profile.verification.VerificationViewModel.class
    )
    @HiltViewModelMap
    public abstract ViewModel binds(VerificationViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        com.brinolix.client.feature.profile.verification.VerificationViewModel.class
    )
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Constant true, so the entry serves only to mark the key as registered.
      return true;
    }
  }
}
