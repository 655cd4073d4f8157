/*
 * Registers ForgotPasswordViewModel in two class-keyed multibinding maps: BindsModule puts the
 * instance itself under its class as a ViewModel, and KeyModule puts a constant true under the
 * same class key.
 */
package com.brinolix.client.feature.auth.password;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ForgotPasswordViewModel_HiltModules {
  private ForgotPasswordViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        ForgotPasswordViewModel.class
    )
    public abstract ViewModel binds(ForgotPasswordViewModel vm);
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
        ForgotPasswordViewModel.class
    )
    public static boolean provide() {
      return true;
    }
  }
}
