/*
 * Builds SupportRepository from a SupportApi, a FileUploader, a RealtimeClient and a Json
 * instance. create() keeps the four providers unresolved, and get() asks each in that order and
 * passes the results to newInstance, so each call constructs a new repository. The same four types
 * also feed LiveChatOutbox_Factory, though each factory resolves its own providers.
 */
package com.brinolix.client.feature.profile.data;

import com.brinolix.client.core.network.api.SupportApi;
import com.brinolix.client.core.network.ws.RealtimeClient;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class SupportRepository_Factory implements Factory<SupportRepository> {
  private final Provider<SupportApi> apiProvider;

  private final Provider<FileUploader> fileUploaderProvider;

  private final Provider<RealtimeClient> realtimeClientProvider;

  private final Provider<Json> jsonProvider;

  private SupportRepository_Factory(Provider<SupportApi> apiProvider,
      Provider<FileUploader> fileUploaderProvider, Provider<RealtimeClient> realtimeClientProvider,
      Provider<Json> jsonProvider) {
    this.apiProvider = apiProvider;
    this.fileUploaderProvider = fileUploaderProvider;
    this.realtimeClientProvider = realtimeClientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public SupportRepository get() {
    return newInstance(apiProvider.get(), fileUploaderProvider.get(), realtimeClientProvider.get(), jsonProvider.get());
  }

  public static SupportRepository_Factory create(Provider<SupportApi> apiProvider,
      Provider<FileUploader> fileUploaderProvider, Provider<RealtimeClient> realtimeClientProvider,
      Provider<Json> jsonProvider) {
    return new SupportRepository_Factory(apiProvider, fileUploaderProvider, realtimeClientProvider, jsonProvider);
  }

  /**
   * Takes already resolved values, so a caller can build the repository without any providers.
   */
  public static SupportRepository newInstance(SupportApi api, FileUploader fileUploader,
      RealtimeClient realtimeClient, Json json) {
    return new SupportRepository(api, fileUploader, realtimeClient, json);
  }
}
