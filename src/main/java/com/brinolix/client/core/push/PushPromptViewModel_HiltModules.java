/*
 * Adds PushPromptViewModel to two Dagger maps keyed lazily by its class. BindsModule puts the view
 * model under ViewModel, and KeyModule puts a true flag under the same key.
 */
package com.brinolix.client.core.push;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PushPromptViewModel_HiltModules {
  private PushPromptViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the concrete view model as a ViewModel in a map keyed by its class name.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PushPromptViewModel.class)
    public abstract ViewModel binds(PushPromptViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The constant true records only that the key is present in the map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PushPromptViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
