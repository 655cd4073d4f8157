/*
 * Adapts a DeviceIdentity into the DeviceIdSource binding for Dagger: create() stores the identity
 * provider, and get() resolves it and passes the identity to AppModule's provideDeviceIdSource.
 */
package com.brinolix.client.di;

import com.brinolix.client.core.push.DeviceIdSource;
import com.brinolix.client.feature.auth.data.DeviceIdentity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideDeviceIdSourceFactory implements Factory<DeviceIdSource> {
  private final Provider<DeviceIdentity> identityProvider;

  private AppModule_ProvideDeviceIdSourceFactory(Provider<DeviceIdentity> identityProvider) {
    this.identityProvider = identityProvider;
  }

  /**
   * Unlike the argument-free config factories, this one keeps a provider and create() returns a
   * new factory each time; each get() resolves the identity anew.
   */
  @Override
  public DeviceIdSource get() {
    return provideDeviceIdSource(identityProvider.get());
  }

  public static AppModule_ProvideDeviceIdSourceFactory create(
      Provider<DeviceIdentity> identityProvider) {
    return new AppModule_ProvideDeviceIdSourceFactory(identityProvider);
  }

  /**
   * Throws rather than return null if AppModule yields null.
   */
  public static DeviceIdSource provideDeviceIdSource(DeviceIdentity identity) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDeviceIdSource(identity));
  }
}
