/*
 * Creates PushSetup from Firebase push, the notifier, the registrar and the live event notifier,
 * pulling each from its provider when get runs. The registrar also comes through a provider, so
 * building a PushSetup can in turn build a PushRegistrar with its eight dependencies unless that
 * provider returns a shared one.
 */
package com.brinolix.client.core.push;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PushSetup_Factory implements Factory<PushSetup> {
  private final Provider<FirebasePush> firebaseProvider;

  private final Provider<PushNotifier> notifierProvider;

  private final Provider<PushRegistrar> registrarProvider;

  private final Provider<LiveEventNotifier> liveEventsProvider;

  private PushSetup_Factory(Provider<FirebasePush> firebaseProvider,
      Provider<PushNotifier> notifierProvider, Provider<PushRegistrar> registrarProvider,
      Provider<LiveEventNotifier> liveEventsProvider) {
    this.firebaseProvider = firebaseProvider;
    this.notifierProvider = notifierProvider;
    this.registrarProvider = registrarProvider;
    this.liveEventsProvider = liveEventsProvider;
  }

  @Override
  public PushSetup get() {
    // Providers are read once per call, in constructor order; nothing is cached here, so repeated
    // calls give separate PushSetup objects.
    return newInstance(firebaseProvider.get(), notifierProvider.get(), registrarProvider.get(), liveEventsProvider.get());
  }

  public static PushSetup_Factory create(Provider<FirebasePush> firebaseProvider,
      Provider<PushNotifier> notifierProvider, Provider<PushRegistrar> registrarProvider,
      Provider<LiveEventNotifier> liveEventsProvider) {
    return new PushSetup_Factory(firebaseProvider, notifierProvider, registrarProvider, liveEventsProvider);
  }

  public static PushSetup newInstance(FirebasePush firebase, PushNotifier notifier,
      PushRegistrar registrar, LiveEventNotifier liveEvents) {
    return new PushSetup(firebase, notifier, registrar, liveEvents);
  }
}
