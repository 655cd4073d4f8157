/*
 * Adds LegalDocumentsViewModel to two Dagger maps keyed by its class. BindsModule binds the
 * instance as a ViewModel, and KeyModule contributes a constant true under the same key.
 */
package com.brinolix.client.feature.profile.legal;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LegalDocumentsViewModel_HiltModules {
  private LegalDocumentsViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LegalDocumentsViewModel.class)
    public abstract ViewModel binds(LegalDocumentsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always returns true, so the entry tells consumers nothing beyond which class key is present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(LegalDocumentsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
