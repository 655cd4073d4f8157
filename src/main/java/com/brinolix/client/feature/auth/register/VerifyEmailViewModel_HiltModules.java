/*
 * Registers VerifyEmailViewModel in two class-keyed multibinding maps: BindsModule maps its class
 * to the instance as a ViewModel, and KeyModule maps the same class to a constant true.
 */
package com.brinolix.client.feature.auth.register;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VerifyEmailViewModel_HiltModules {
  private VerifyEmailViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        VerifyEmailViewModel.class
    )
    public abstract ViewModel binds(VerifyEmailViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always true, so this entry carries information only through its key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(
        VerifyEmailViewModel.class
    )
    public static boolean provide() {
      return true;
    }
  }
}
