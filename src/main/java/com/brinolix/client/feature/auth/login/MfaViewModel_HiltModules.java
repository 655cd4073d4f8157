/*
 * Places MfaViewModel into two Dagger maps keyed lazily by its class, one holding the view model
 * bound as a ViewModel and one holding a constant true marker.
 */
package com.brinolix.client.feature.auth.login;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MfaViewModel_HiltModules {
  private MfaViewModel_HiltModules() {
  }

  @dagger.Module
  @SuppressWarnings("deprecation")
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MfaViewModel.class)
    public abstract ViewModel binds(MfaViewModel vm);
  }

  @dagger.Module
  @SuppressWarnings("deprecation")
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MfaViewModel.class)
    public static boolean provide() {
      // The constant carries no data; presence of the key is what counts.
      return true;
    }
  }
}
