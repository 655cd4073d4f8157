/*
 * Puts DrawerViewModel into two Dagger map multibindings under its LazyClassKey. KeyModule
 * contributes a constant true marker, and BindsModule binds the instance as a ViewModel under the
 * same key.
 */
package com.brinolix.client.ui.drawer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DrawerViewModel_HiltModules {
  private DrawerViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DrawerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DrawerViewModel.class)
    public abstract ViewModel binds(DrawerViewModel vm);
  }
}
