/*
 * Registers InstrumentViewModel in Hilt's ViewModel maps under a lazy class key: BindsModule maps
 * the key to the view model instance, and KeyModule maps the same key to true.
 */
package com.brinolix.client.feature.trade.instrument;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class InstrumentViewModel_HiltModules {
  private InstrumentViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(InstrumentViewModel.class)
    public abstract ViewModel binds(InstrumentViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(InstrumentViewModel.class)
    public static boolean provide() {
      // The value is the constant true, so this entry records the key rather than carrying data.
      return true;
    }
  }
}
