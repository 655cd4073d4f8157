/*
 * Constructs PushStatusViewModel from the Firebase push and notifier providers. create captures
 * the providers, and get resolves both again on each call before delegating to newInstance.
 */
package com.brinolix.client.core.push;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PushStatusViewModel_Factory implements Factory<PushStatusViewModel> {
  private final Provider<FirebasePush> firebaseProvider;

  private final Provider<PushNotifier> notifierProvider;

  private PushStatusViewModel_Factory(Provider<FirebasePush> firebaseProvider,
      Provider<PushNotifier> notifierProvider) {
    this.firebaseProvider = firebaseProvider;
    this.notifierProvider = notifierProvider;
  }

  @Override
  public PushStatusViewModel get() {
    return newInstance(firebaseProvider.get(), notifierProvider.get());
  }

  public static PushStatusViewModel_Factory create(Provider<FirebasePush> firebaseProvider,
      Provider<PushNotifier> notifierProvider) {
    return new PushStatusViewModel_Factory(firebaseProvider, notifierProvider);
  }

  public static PushStatusViewModel newInstance(FirebasePush firebase, PushNotifier notifier) {
    // This is the direct construction path for values that are already resolved; get goes through
    // it as well.
    return new PushStatusViewModel(firebase, notifier);
  }
}
