/*
 * Builds ChatImageLoader from an Android Context and a FilesApi. create() keeps both providers,
 * and every get() resolves them in that order and constructs a new loader through newInstance.
 */
package com.brinolix.client.feature.profile.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChatImageLoader_Factory implements Factory<ChatImageLoader> {
  private final Provider<Context> contextProvider;

  private final Provider<FilesApi> filesApiProvider;

  private ChatImageLoader_Factory(Provider<Context> contextProvider,
      Provider<FilesApi> filesApiProvider) {
    this.contextProvider = contextProvider;
    this.filesApiProvider = filesApiProvider;
  }

  @Override
  public ChatImageLoader get() {
    return newInstance(contextProvider.get(), filesApiProvider.get());
  }

  public static ChatImageLoader_Factory create(Provider<Context> contextProvider,
      Provider<FilesApi> filesApiProvider) {
    return new ChatImageLoader_Factory(contextProvider, filesApiProvider);
  }

  /**
   * Callers that already hold a Context and a FilesApi can use this directly and skip the
   * providers.
   */
  public static ChatImageLoader newInstance(Context context, FilesApi filesApi) {
    return new ChatImageLoader(context, filesApi);
  }
}
