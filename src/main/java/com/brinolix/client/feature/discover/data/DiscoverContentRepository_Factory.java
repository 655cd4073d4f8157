/*
 * Builds a DiscoverContentRepository for the Dagger graph from a ContentApi and a Json instance.
 * The graph calls create once with two providers. Each later get pulls a value from both and hands
 * them to newInstance, so whether repositories share an API or Json object depends on how those
 * bindings are scoped.
 */
package com.brinolix.client.feature.discover.data;

import com.brinolix.client.core.network.api.ContentApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class DiscoverContentRepository_Factory implements Factory<DiscoverContentRepository> {
  private final Provider<ContentApi> contentApiProvider;

  private final Provider<Json> jsonProvider;

  private DiscoverContentRepository_Factory(Provider<ContentApi> contentApiProvider,
      Provider<Json> jsonProvider) {
    this.contentApiProvider = contentApiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public DiscoverContentRepository get() {
    return newInstance(contentApiProvider.get(), jsonProvider.get());
  }

  public static DiscoverContentRepository_Factory create(Provider<ContentApi> contentApiProvider,
      Provider<Json> jsonProvider) {
    return new DiscoverContentRepository_Factory(contentApiProvider, jsonProvider);
  }

  public static DiscoverContentRepository newInstance(ContentApi contentApi, Json json) {
    // Static so that code already holding both dependencies can build a repository without
    // providers; get goes through it as well, so construction has one path.
    return new DiscoverContentRepository(contentApi, json);
  }
}
