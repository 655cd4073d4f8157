/*
 * Places AppropriatenessViewModel into two Dagger map multibindings under the same class key.
 * BindsModule exposes the injected instance as a ViewModel value, and KeyModule adds a Boolean
 * entry for that same key.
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
public final class AppropriatenessViewModel_HiltModules {
  // Private, so the outer class only groups the two modules.
  private AppropriatenessViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        com.brinolix.client.feature.profile.verification.AppropriatenessViewModel.class
    )
    @HiltViewModelMap
    public abstract ViewModel binds(AppropriatenessViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        com.brinolix.client.feature.profile.verification.AppropriatenessViewModel.class
    )
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is a fixed true, so the entry only marks that this class key is registered.
      return true;
    }
  }
}
