/*
 * Supplies DocumentUploader instances. create stores providers for an Android Context, a
 * FundsFilesApi and a Json, and get resolves all three on every call before passing them to
 * newInstance. newInstance can also be called directly with ready values, which skips the
 * providers.
 */
package com.brinolix.client.feature.fund.data;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class DocumentUploader_Factory implements Factory<DocumentUploader> {
  private final Provider<Context> contextProvider;

  private final Provider<FundsFilesApi> filesApiProvider;

  private final Provider<Json> jsonProvider;

  private DocumentUploader_Factory(Provider<Context> contextProvider,
      Provider<FundsFilesApi> filesApiProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.filesApiProvider = filesApiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public DocumentUploader get() {
    // The argument order must match the DocumentUploader constructor: context, files API, then
    // Json.
    return newInstance(contextProvider.get(), filesApiProvider.get(), jsonProvider.get());
  }

  public static DocumentUploader_Factory create(Provider<Context> contextProvider,
      Provider<FundsFilesApi> filesApiProvider, Provider<Json> jsonProvider) {
    return new DocumentUploader_Factory(contextProvider, filesApiProvider, jsonProvider);
  }

  public static DocumentUploader newInstance(Context context, FundsFilesApi filesApi, Json json) {
    return new DocumentUploader(context, filesApi, json);
  }
}
