/*
 * Registers ArticlesViewModel in two Dagger map multibindings keyed by class via @LazyClassKey.
 * KeyModule adds a flag entry and BindsModule adds the ViewModel entry, exposed as a plain
 * ViewModel.
 */
package com.brinolix.client.feature.discover.articles;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ArticlesViewModel_HiltModules {
  private ArticlesViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ArticlesViewModel.class)
    public static boolean provide() {
      // Always true; the map entry exists only so the class key is present.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ArticlesViewModel.class)
    public abstract ViewModel binds(ArticlesViewModel vm);
  }
}
