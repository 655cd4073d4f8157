/*
 * Builds LiveChatOutbox from seven dependencies: an Android Context, a SupportApi, a FileUploader,
 * a Json instance, a RealtimeClient, a SessionRepository and a CoroutineScope. create() stores a
 * provider for each, and get() resolves all seven in that fixed order before calling newInstance,
 * which invokes the constructor in the same order. Because nothing is cached here, each get()
 * yields a new outbox.
 */
package com.brinolix.client.feature.profile.data;

import android.content.Context;

import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.core.network.api.SupportApi;
import com.brinolix.client.core.network.ws.RealtimeClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.json.Json;

public final class LiveChatOutbox_Factory implements Factory<LiveChatOutbox> {
  private final Provider<Context> contextProvider;

  private final Provider<SupportApi> apiProvider;

  private final Provider<FileUploader> fileUploaderProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<RealtimeClient> realtimeClientProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  /**
   * The scope comes from its own provider, so whichever CoroutineScope that provider returns is
   * the one handed to the outbox; this factory neither creates nor cancels it.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private LiveChatOutbox_Factory(Provider<Context> contextProvider,
      Provider<SupportApi> apiProvider, Provider<FileUploader> fileUploaderProvider,
      Provider<Json> jsonProvider, Provider<RealtimeClient> realtimeClientProvider,
      Provider<SessionRepository> sessionRepositoryProvider, Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.fileUploaderProvider = fileUploaderProvider;
    this.jsonProvider = jsonProvider;
    this.realtimeClientProvider = realtimeClientProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public LiveChatOutbox get() {
    // Providers are asked left to right. If, say, the RealtimeClient provider throws, the Context,
    // SupportApi, FileUploader and Json providers have already run, and the SessionRepository and
    // scope providers have not.
    return newInstance(contextProvider.get(), apiProvider.get(), fileUploaderProvider.get(), jsonProvider.get(), realtimeClientProvider.get(), sessionRepositoryProvider.get(), scopeProvider.get());
  }

  public static LiveChatOutbox_Factory create(Provider<Context> contextProvider,
      Provider<SupportApi> apiProvider, Provider<FileUploader> fileUploaderProvider,
      Provider<Json> jsonProvider, Provider<RealtimeClient> realtimeClientProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new LiveChatOutbox_Factory(contextProvider, apiProvider, fileUploaderProvider, jsonProvider, realtimeClientProvider, sessionRepositoryProvider, scopeProvider);
  }

  public static LiveChatOutbox newInstance(Context context, SupportApi api,
      FileUploader fileUploader, Json json, RealtimeClient realtimeClient,
      SessionRepository sessionRepository, CoroutineScope scope) {
    return new LiveChatOutbox(context, api, fileUploader, json, realtimeClient, sessionRepository, scope);
  }
}
