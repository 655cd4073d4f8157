/*
 * Registers FundViewModel in the ViewModel multibinding maps. BindsModule maps the injected
 * instance under its lazy class key. KeyModule maps a true flag under the same key.
 */
package com.brinolix.client.feature.fund;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FundViewModel_HiltModules {
  /**
   * The private constructor stops anyone creating this holder.
   */
  private FundViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    @Binds
    @IntoMap
    @LazyClassKey(FundViewModel.class)
    public abstract ViewModel binds(FundViewModel vm);

    private BindsModule() {
    }
  }

  @dagger.Module
  public static final class KeyModule {
    @Provides
    @IntoMap
    @LazyClassKey(FundViewModel.class)
    public static boolean provide() {
      return true;
    }

    private KeyModule() {
    }
  }
}
