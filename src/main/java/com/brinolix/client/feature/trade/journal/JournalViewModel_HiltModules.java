/*
 * Two Dagger modules that place JournalViewModel in maps keyed by LazyClassKey: one maps it as a
 * ViewModel, the other maps the same key to true.
 */
package com.brinolix.client.feature.trade.journal;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class JournalViewModel_HiltModules {
  private JournalViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(JournalViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(JournalViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Shares its key with BindsModule.binds, so both maps hold an entry for JournalViewModel; the
     * value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(JournalViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
