/*
 * Places SignalsViewModel in two maps keyed lazily by its class. BindsModule provides the view
 * model as a ViewModel value. KeyModule records true under the same key, so the class can be found
 * as bound without creating an instance.
 */
package com.brinolix.client.feature.discover.signals;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SignalsViewModel_HiltModules {
  private SignalsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SignalsViewModel.class)
    public abstract ViewModel binds(SignalsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SignalsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
