/*
 * Registers EventRemindersViewModel in two Dagger map multibindings keyed by class through
 * @LazyClassKey. One map holds a presence flag and the other holds the ViewModel, bound as its
 * ViewModel supertype.
 */
package com.brinolix.client.feature.discover.calendar;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EventRemindersViewModel_HiltModules {
  private EventRemindersViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EventRemindersViewModel.class)
    public static boolean provide() {
      // Always true; the entry's key marks the class and the value itself is not meaningful.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(EventRemindersViewModel.class)
    public abstract ViewModel binds(EventRemindersViewModel vm);
  }
}
