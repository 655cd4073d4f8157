/*
 * Registers EventRemindersViewModel in two Dagger map multibindings keyed by class through
 * @LazyClassKey. One map holds a presence flag and the other holds the ViewModel, bound as its
 * ViewModel supertype.
 */
package com.brinolix.client.feature.discover.calendar;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EventRemindersViewModel_HiltModules {
  private EventRemindersViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EventRemindersViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Always true; the entry's key marks the class and the value itself is not meaningful.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(EventRemindersViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(EventRemindersViewModel vm);
  }
}
