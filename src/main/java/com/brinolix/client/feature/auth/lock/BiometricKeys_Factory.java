/*
 * Hands BiometricKeys objects to Dagger through one shared factory; every get() builds a new
 * BiometricKeys with no dependencies, so two get() calls never return the same object.
 */
package com.brinolix.client.feature.auth.lock;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class BiometricKeys_Factory implements Factory<BiometricKeys> {
  @Override
  public BiometricKeys get() {
    return newInstance();
  }

  public static BiometricKeys_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BiometricKeys newInstance() {
    return new BiometricKeys();
  }

  private static final class InstanceHolder {
    /**
     * Created once, when create() first touches the holder.
     */
    static final BiometricKeys_Factory INSTANCE = new BiometricKeys_Factory();
  }
}
