/*
 * Builds LiveEventNotifier for Dagger from six dependencies: a RealtimeClient, SessionRepository,
 * PushRegistrar, ClientSettingsRepository, PushNotifier and a CoroutineScope. create only keeps
 * the providers. get() resolves all six in constructor order and passes them to newInstance, which
 * constructs a new LiveEventNotifier on every call. This class has no state beyond the providers,
 * so sharing one notifier depends on how the binding is scoped.
 */
package com.brinolix.client.core.push;

import com.brinolix.client.core.data.repository.ClientSettingsRepository;
import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.core.network.ws.RealtimeClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class LiveEventNotifier_Factory implements Factory<LiveEventNotifier> {
  /**
   * Supplies the same RealtimeClient type that RealtimeClient_Factory produces, so the notifier
   * sits downstream of that binding.
   */
  private final Provider<RealtimeClient> realtimeProvider;

  private final Provider<SessionRepository> sessionsProvider;

  private final Provider<PushRegistrar> registrarProvider;

  private final Provider<ClientSettingsRepository> settingsProvider;

  private final Provider<PushNotifier> notifierProvider;

  /**
   * Resolved last in get(); the notifier receives whichever scope this binding yields.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private LiveEventNotifier_Factory(Provider<RealtimeClient> realtimeProvider,
      Provider<SessionRepository> sessionsProvider, Provider<PushRegistrar> registrarProvider,
      Provider<ClientSettingsRepository> settingsProvider, Provider<PushNotifier> notifierProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.realtimeProvider = realtimeProvider;
    this.sessionsProvider = sessionsProvider;
    this.registrarProvider = registrarProvider;
    this.settingsProvider = settingsProvider;
    this.notifierProvider = notifierProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public LiveEventNotifier get() {
    // The six providers are read left to right in constructor order, and a new notifier is built
    // each time.
    return newInstance(realtimeProvider.get(), sessionsProvider.get(), registrarProvider.get(), settingsProvider.get(), notifierProvider.get(), scopeProvider.get());
  }

  /**
   * No provider is invoked here; resolution waits until get().
   */
  public static LiveEventNotifier_Factory create(Provider<RealtimeClient> realtimeProvider,
      Provider<SessionRepository> sessionsProvider, Provider<PushRegistrar> registrarProvider,
      Provider<ClientSettingsRepository> settingsProvider, Provider<PushNotifier> notifierProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new LiveEventNotifier_Factory(realtimeProvider, sessionsProvider, registrarProvider, settingsProvider, notifierProvider, scopeProvider);
  }

  /**
   * The parameter order must match the LiveEventNotifier constructor. A constructor change needs
   * the fields, the private constructor, create, get() and this method updated together. Arguments
   * are not null-checked.
   */
  public static LiveEventNotifier newInstance(RealtimeClient realtime,
      SessionRepository sessions, PushRegistrar registrar, ClientSettingsRepository settings,
      PushNotifier notifier, CoroutineScope scope) {
    return new LiveEventNotifier(realtime, sessions, registrar, settings, notifier, scope);
  }
}
