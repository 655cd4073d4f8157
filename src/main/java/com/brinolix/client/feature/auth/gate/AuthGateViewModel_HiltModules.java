/*
 * Registers AuthGateViewModel with Hilt's ViewModel map. BindsModule exposes the view model under
 * its class key, and KeyModule adds an entry under the same lazy class key.
 */
package com.brinolix.client.feature.auth.gate;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AuthGateViewModel_HiltModules {
  private AuthGateViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AuthGateViewModel.class)
    public abstract ViewModel binds(AuthGateViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AuthGateViewModel.class)
    public static boolean provide() {
      // Only the key matters for this entry; the constant true just gives the map something to
      // hold.
      return true;
    }
  }
}
