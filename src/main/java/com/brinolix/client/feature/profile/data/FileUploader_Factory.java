/*
 * Builds FileUploader from a Context, a FilesApi and a Json instance. create() stores the three
 * providers, and get() resolves them as context, files API, then Json and passes them to
 * newInstance, so every get() returns a new uploader.
 */
package com.brinolix.client.feature.profile.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class FileUploader_Factory implements Factory<FileUploader> {
  private final Provider<Context> contextProvider;

  private final Provider<FilesApi> filesApiProvider;

  private final Provider<Json> jsonProvider;

  private FileUploader_Factory(Provider<Context> contextProvider,
      Provider<FilesApi> filesApiProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.filesApiProvider = filesApiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public FileUploader get() {
    // With providers yielding c, f and j, get() returns new FileUploader(c, f, j); the argument
    // order must match the constructor's.
    return newInstance(contextProvider.get(), filesApiProvider.get(), jsonProvider.get());
  }

  public static FileUploader_Factory create(Provider<Context> contextProvider,
      Provider<FilesApi> filesApiProvider, Provider<Json> jsonProvider) {
    return new FileUploader_Factory(contextProvider, filesApiProvider, jsonProvider);
  }

  public static FileUploader newInstance(Context context, FilesApi filesApi, Json json) {
    return new FileUploader(context, filesApi, json);
  }
}
