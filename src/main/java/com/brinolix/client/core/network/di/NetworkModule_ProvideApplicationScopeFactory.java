/*
 * Exposes the CoroutineScope from NetworkModule.provideApplicationScope() as a Dagger factory.
 * create() returns one shared factory object.
 */
package com.brinolix.client.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineScope;

public final class NetworkModule_ProvideApplicationScopeFactory implements Factory<CoroutineScope> {
  @Override
  public CoroutineScope get() {
    return provideApplicationScope();
  }

  public static NetworkModule_ProvideApplicationScopeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException if the module returns null, so this
   * path never hands out a null scope.
   */
  public static CoroutineScope provideApplicationScope() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideApplicationScope());
  }

  private static final class InstanceHolder {
    static final NetworkModule_ProvideApplicationScopeFactory INSTANCE = new NetworkModule_ProvideApplicationScopeFactory();
  }
}
