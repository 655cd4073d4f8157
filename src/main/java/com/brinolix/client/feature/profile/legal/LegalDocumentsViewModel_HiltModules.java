/*
 * Adds LegalDocumentsViewModel to two Dagger maps keyed by its class. BindsModule binds the
 * instance as a ViewModel, and KeyModule contributes a constant true under the same key.
 */
package com.brinolix.client.feature.profile.legal;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LegalDocumentsViewModel_HiltModules {
  private LegalDocumentsViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LegalDocumentsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(LegalDocumentsViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always returns true, so the entry tells consumers nothing beyond which class key is present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(LegalDocumentsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
