/*
 * Registers PersonalDetailsViewModel in two Dagger map multibindings keyed by its class.
 * BindsModule adds the view model itself to a ViewModel map, and KeyModule adds a constant true to
 * a Boolean map under the same key.
 */
package com.brinolix.client.feature.profile.details;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PersonalDetailsViewModel_HiltModules {
  private PersonalDetailsViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PersonalDetailsViewModel.class)
    public abstract ViewModel binds(PersonalDetailsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PersonalDetailsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
