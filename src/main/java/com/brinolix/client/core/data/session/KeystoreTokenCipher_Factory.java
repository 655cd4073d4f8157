/*
 * Supplies a new KeystoreTokenCipher on every get() or newInstance() call, while create() always
 * returns one shared factory object.
 */
package com.brinolix.client.core.data.session;

import dagger.internal.Factory;

public final class KeystoreTokenCipher_Factory implements Factory<KeystoreTokenCipher> {
  @Override
  public KeystoreTokenCipher get() {
    return newInstance();
  }

  public static KeystoreTokenCipher_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static KeystoreTokenCipher newInstance() {
    return new KeystoreTokenCipher();
  }

  /**
   * The JVM initializes this holder class once, on the first create() call, so the single factory
   * is built lazily and then reused.
   */
  private static final class InstanceHolder {
    static final KeystoreTokenCipher_Factory INSTANCE = new KeystoreTokenCipher_Factory();
  }
}
