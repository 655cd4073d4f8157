/*
 * Fills TxMessagingService's notifier and registrar fields from providers. It assigns the fields
 * directly, so they must stay non-private and reachable from this package. injectMembers resolves
 * both providers and sets each field in turn. The static setters allow a single field to be set
 * from a value the caller already holds.
 */
package com.brinolix.client.core.push;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class TxMessagingService_MembersInjector implements MembersInjector<TxMessagingService> {
  private final Provider<PushNotifier> notifierProvider;

  private final Provider<PushRegistrar> registrarProvider;

  private TxMessagingService_MembersInjector(Provider<PushNotifier> notifierProvider,
      Provider<PushRegistrar> registrarProvider) {
    this.notifierProvider = notifierProvider;
    this.registrarProvider = registrarProvider;
  }

  @Override
  public void injectMembers(TxMessagingService instance) {
    // The notifier is assigned before the registrar, and each call resolves both providers again,
    // overwriting any earlier values.
    injectNotifier(instance, notifierProvider.get());
    injectRegistrar(instance, registrarProvider.get());
  }

  public static MembersInjector<TxMessagingService> create(Provider<PushNotifier> notifierProvider,
      Provider<PushRegistrar> registrarProvider) {
    return new TxMessagingService_MembersInjector(notifierProvider, registrarProvider);
  }

  public static void injectNotifier(TxMessagingService instance, PushNotifier notifier) {
    instance.notifier = notifier;
  }

  public static void injectRegistrar(TxMessagingService instance, PushRegistrar registrar) {
    instance.registrar = registrar;
  }
}
