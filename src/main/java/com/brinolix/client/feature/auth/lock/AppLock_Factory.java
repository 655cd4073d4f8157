/*
 * Hands AppLock objects to Dagger through one shared factory; each get() builds a fresh AppLock,
 * which needs no dependencies.
 */
package com.brinolix.client.feature.auth.lock;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppLock_Factory implements Factory<AppLock> {
  @Override
  public AppLock get() {
    return newInstance();
  }

  public static AppLock_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppLock newInstance() {
    return new AppLock();
  }

  private static final class InstanceHolder {
    /**
     * Built lazily on the first create() call, through holder-class initialization.
     */
    static final AppLock_Factory INSTANCE = new AppLock_Factory();
  }
}
