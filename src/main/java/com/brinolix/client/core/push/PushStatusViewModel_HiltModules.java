/*
 * Declares two map contributions keyed lazily by PushStatusViewModel. BindsModule puts the view
 * model into a ViewModel map, and KeyModule puts true into a Boolean map under the same key.
 */
package com.brinolix.client.core.push;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PushStatusViewModel_HiltModules {
  private PushStatusViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PushStatusViewModel.class)
    public abstract ViewModel binds(PushStatusViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PushStatusViewModel.class)
    public static boolean provide() {
      // Always true, so the value itself chooses nothing; only the key it is stored under sets
      // this entry apart.
      return true;
    }
  }
}
