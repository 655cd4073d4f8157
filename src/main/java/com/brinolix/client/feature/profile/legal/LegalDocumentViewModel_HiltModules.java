/*
 * Registers LegalDocumentViewModel in class-keyed Dagger maps. BindsModule exposes the instance as
 * a ViewModel, and KeyModule puts an always-true Boolean under the same class key.
 */
package com.brinolix.client.feature.profile.legal;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LegalDocumentViewModel_HiltModules {
  private LegalDocumentViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LegalDocumentViewModel.class)
    public abstract ViewModel binds(LegalDocumentViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LegalDocumentViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
