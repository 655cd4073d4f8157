/*
 * Registers TransferViewModel in two Dagger maps under a lazy class key. BindsModule maps it as a
 * ViewModel, and KeyModule maps the same key to true, recording only that the class is bound.
 */
package com.brinolix.client.feature.fund.transfer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TransferViewModel_HiltModules {
  private TransferViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TransferViewModel.class)
    public abstract ViewModel binds(TransferViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TransferViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
