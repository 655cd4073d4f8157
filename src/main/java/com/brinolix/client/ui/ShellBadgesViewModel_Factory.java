/*
 * Builds ShellBadgesViewModel for Dagger from five injected providers. create stores the providers
 * without resolving them. Each get() call then resolves all five and passes them, in constructor
 * order, to newInstance, which calls the constructor directly. No instance is kept, so every get()
 * yields a new view model, and any reuse is left to the Dagger component that holds this factory.
 */
package com.brinolix.client.ui;

import com.brinolix.client.core.network.ws.RealtimeClient;
import com.brinolix.client.feature.home.data.NotificationsRepository;
import com.brinolix.client.feature.profile.data.ProfileRepository;
import com.brinolix.client.feature.profile.data.SupportRepository;
import com.brinolix.client.feature.trade.journal.OrderSounds;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ShellBadgesViewModel_Factory implements Factory<ShellBadgesViewModel> {
  private final Provider<NotificationsRepository> notificationsProvider;

  private final Provider<SupportRepository> supportProvider;

  private final Provider<ProfileRepository> profileProvider;

  private final Provider<OrderSounds> orderSoundsProvider;

  private final Provider<RealtimeClient> realtimeClientProvider;

  private ShellBadgesViewModel_Factory(Provider<NotificationsRepository> notificationsProvider,
      Provider<SupportRepository> supportProvider, Provider<ProfileRepository> profileProvider,
      Provider<OrderSounds> orderSoundsProvider, Provider<RealtimeClient> realtimeClientProvider) {
    this.notificationsProvider = notificationsProvider;
    this.supportProvider = supportProvider;
    this.profileProvider = profileProvider;
    this.orderSoundsProvider = orderSoundsProvider;
    this.realtimeClientProvider = realtimeClientProvider;
  }

  @Override
  public ShellBadgesViewModel get() {
    // The providers are resolved here rather than in create, so the repositories, sounds and
    // realtime client are requested only when a view model is built. The argument order must match
    // the constructor's.
    return newInstance(notificationsProvider.get(), supportProvider.get(), profileProvider.get(), orderSoundsProvider.get(), realtimeClientProvider.get());
  }

  public static ShellBadgesViewModel_Factory create(
      Provider<NotificationsRepository> notificationsProvider,
      Provider<SupportRepository> supportProvider, Provider<ProfileRepository> profileProvider,
      Provider<OrderSounds> orderSoundsProvider,
      Provider<RealtimeClient> realtimeClientProvider) {
    return new ShellBadgesViewModel_Factory(notificationsProvider, supportProvider, profileProvider, orderSoundsProvider, realtimeClientProvider);
  }

  /**
   * Static, so Dagger can call the constructor with dependencies it has already resolved, without
   * needing a factory instance.
   */
  public static ShellBadgesViewModel newInstance(NotificationsRepository notifications,
      SupportRepository support, ProfileRepository profile, OrderSounds orderSounds,
      RealtimeClient realtimeClient) {
    return new ShellBadgesViewModel(notifications, support, profile, orderSounds, realtimeClient);
  }
}
