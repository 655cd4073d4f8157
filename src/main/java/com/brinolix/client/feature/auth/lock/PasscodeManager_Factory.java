/*
 * Builds PasscodeManager objects from two injected providers: get() pulls a PasscodeStore and a
 * BiometricKeys, then passes them to the constructor through newInstance. Unlike the no-argument
 * factories, create() makes a new factory on every call rather than returning a shared one.
 */
package com.brinolix.client.feature.auth.lock;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PasscodeManager_Factory implements Factory<PasscodeManager> {
  private final Provider<PasscodeStore> storeProvider;

  private final Provider<BiometricKeys> keysProvider;

  private PasscodeManager_Factory(Provider<PasscodeStore> storeProvider,
      Provider<BiometricKeys> keysProvider) {
    this.storeProvider = storeProvider;
    this.keysProvider = keysProvider;
  }

  @Override
  public PasscodeManager get() {
    // The store is fetched before the keys; each get() asks both providers again, so their scoping
    // decides whether instances repeat.
    return newInstance(storeProvider.get(), keysProvider.get());
  }

  public static PasscodeManager_Factory create(Provider<PasscodeStore> storeProvider,
      Provider<BiometricKeys> keysProvider) {
    return new PasscodeManager_Factory(storeProvider, keysProvider);
  }

  public static PasscodeManager newInstance(PasscodeStore store, BiometricKeys keys) {
    return new PasscodeManager(store, keys);
  }
}
