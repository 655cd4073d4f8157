/*
 * Registers LegalDocumentViewModel with Hilt's ViewModel map. BindsModule exposes the view model
 * under its class key, and KeyModule adds a matching entry under the same lazy class key.
 */
package com.brinolix.client.feature.auth.legal;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LegalDocumentViewModel_HiltModules {
  private LegalDocumentViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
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
      // Only the presence of the key matters here; the constant true just fills the entry.
      return true;
    }
  }
}
