/*
 * Adds DocumentsViewModel to two Dagger map multibindings under one class key. BindsModule binds
 * the injected instance as a ViewModel value, and KeyModule binds a Boolean for the same key.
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
public final class DocumentsViewModel_HiltModules {
  // Private, so the outer class only groups the two modules.
  private DocumentsViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        com.brinolix.client.feature.profile.verification.DocumentsViewModel.class
    )
    @HiltViewModelMap
    public abstract ViewModel binds(DocumentsViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        com.brinolix.client.feature.profile.verification.DocumentsViewModel.class
    )
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Fixed value, so the entry just marks the key as present.
      return true;
    }
  }
}
