/*
 * Registers LiveChatViewModel in Hilt's view model maps under one lazy class key. BindsModule maps
 * that key to the instance typed as ViewModel, and KeyModule puts true under the same key to mark
 * it injectable.
 */
package com.brinolix.client.feature.profile.support.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LiveChatViewModel_HiltModules {
  private LiveChatViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LiveChatViewModel.class)
    public abstract ViewModel binds(LiveChatViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LiveChatViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
