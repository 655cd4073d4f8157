/*
 * Adds VerifyContactViewModel to two Dagger maps keyed by its class. BindsModule binds the
 * instance as a ViewModel, and KeyModule contributes a constant true under the same key.
 */
package com.brinolix.client.feature.profile.details;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VerifyContactViewModel_HiltModules {
  private VerifyContactViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VerifyContactViewModel.class)
    public abstract ViewModel binds(VerifyContactViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value never varies, so the entry carries information only through its key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(VerifyContactViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
