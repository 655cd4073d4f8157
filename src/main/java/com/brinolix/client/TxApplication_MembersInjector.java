/*
 * Fills seven fields of an existing TxApplication from providers that are supplied once through
 * create(). injectMembers runs the static inject methods in a fixed order. Five dependencies are
 * fetched immediately. The HTTP client and the media URL mapper are wrapped with DoubleCheck.lazy,
 * so they are built only when first requested and then reused. Each static method can also be
 * called on its own to set one field.
 */
package com.brinolix.client;

import com.brinolix.client.core.network.MediaUrlMapper;
import com.brinolix.client.core.network.ws.RealtimeLifecycle;
import com.brinolix.client.core.push.PushSetup;
import com.brinolix.client.feature.auth.data.InstallReferrerSource;
import com.brinolix.client.feature.trade.journal.TradeActivityLog;
import com.brinolix.client.feature.widgets.LauncherSurfaces;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class TxApplication_MembersInjector implements MembersInjector<TxApplication> {
  private final Provider<RealtimeLifecycle> realtimeLifecycleProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<MediaUrlMapper> mediaUrlMapperProvider;

  private final Provider<TradeActivityLog> tradeActivityLogProvider;

  private final Provider<PushSetup> pushSetupProvider;

  private final Provider<LauncherSurfaces> launcherSurfacesProvider;

  private final Provider<InstallReferrerSource> installReferrerProvider;

  private TxApplication_MembersInjector(Provider<RealtimeLifecycle> realtimeLifecycleProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<MediaUrlMapper> mediaUrlMapperProvider,
      Provider<TradeActivityLog> tradeActivityLogProvider, Provider<PushSetup> pushSetupProvider,
      Provider<LauncherSurfaces> launcherSurfacesProvider,
      Provider<InstallReferrerSource> installReferrerProvider) {
    this.realtimeLifecycleProvider = realtimeLifecycleProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.mediaUrlMapperProvider = mediaUrlMapperProvider;
    this.tradeActivityLogProvider = tradeActivityLogProvider;
    this.pushSetupProvider = pushSetupProvider;
    this.launcherSurfacesProvider = launcherSurfacesProvider;
    this.installReferrerProvider = installReferrerProvider;
  }

  // The eager providers run here, so any failure in building those objects shows up during
  // injection. If one throws, the fields later in this sequence are left unset.
  @Override
  public void injectMembers(TxApplication instance) {
    injectRealtimeLifecycle(instance, realtimeLifecycleProvider.get());
    // DoubleCheck.lazy returns a Lazy that calls the provider on its first get() and caches that
    // result for later calls, so building the OkHttpClient waits until after injection.
    injectOkHttpClient(instance, DoubleCheck.lazy(okHttpClientProvider));
    // Same deferral for the media URL mapper. Each injectMembers call creates a new Lazy wrapper,
    // though the provider may still hand back a shared object.
    injectMediaUrlMapper(instance, DoubleCheck.lazy(mediaUrlMapperProvider));
    injectTradeActivityLog(instance, tradeActivityLogProvider.get());
    injectPushSetup(instance, pushSetupProvider.get());
    injectLauncherSurfaces(instance, launcherSurfacesProvider.get());
    injectInstallReferrer(instance, installReferrerProvider.get());
  }

  // Argument order must match the constructor's. create performs no null checks, so a null
  // provider fails only when injectMembers calls it.
  public static MembersInjector<TxApplication> create(
      Provider<RealtimeLifecycle> realtimeLifecycleProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<MediaUrlMapper> mediaUrlMapperProvider,
      Provider<TradeActivityLog> tradeActivityLogProvider, Provider<PushSetup> pushSetupProvider,
      Provider<LauncherSurfaces> launcherSurfacesProvider,
      Provider<InstallReferrerSource> installReferrerProvider) {
    return new TxApplication_MembersInjector(realtimeLifecycleProvider, okHttpClientProvider, mediaUrlMapperProvider, tradeActivityLogProvider, pushSetupProvider, launcherSurfacesProvider, installReferrerProvider);
  }

  // These setters assign fields directly, so each TxApplication field they touch must stay
  // non-private and reachable from this package.
  public static void injectRealtimeLifecycle(TxApplication instance,
      RealtimeLifecycle realtimeLifecycle) {
    instance.realtimeLifecycle = realtimeLifecycle;
  }

  // Stores the Lazy itself, not the client; TxApplication must call get() to obtain the
  // OkHttpClient.
  public static void injectOkHttpClient(TxApplication instance,
      Lazy<OkHttpClient> okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }

  public static void injectMediaUrlMapper(TxApplication instance,
      Lazy<MediaUrlMapper> mediaUrlMapper) {
    instance.mediaUrlMapper = mediaUrlMapper;
  }

  public static void injectTradeActivityLog(TxApplication instance,
      TradeActivityLog tradeActivityLog) {
    instance.tradeActivityLog = tradeActivityLog;
  }

  public static void injectPushSetup(TxApplication instance, PushSetup pushSetup) {
    instance.pushSetup = pushSetup;
  }

  public static void injectLauncherSurfaces(TxApplication instance,
      LauncherSurfaces launcherSurfaces) {
    instance.launcherSurfaces = launcherSurfaces;
  }

  public static void injectInstallReferrer(TxApplication instance,
      InstallReferrerSource installReferrer) {
    instance.installReferrer = installReferrer;
  }
}
