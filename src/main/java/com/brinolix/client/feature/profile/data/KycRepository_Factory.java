/*
 * Builds KycRepository from a KycApi, a FileUploader, a ProfileRepository and a Json instance.
 * create() keeps the providers unresolved, and they are asked only inside get(), so the
 * FileUploader and ProfileRepository are obtained from their own providers each time a repository
 * is built. newInstance takes already resolved values for callers that hold them.
 */
package com.brinolix.client.feature.profile.data;

import com.brinolix.client.core.network.api.KycApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class KycRepository_Factory implements Factory<KycRepository> {
  private final Provider<KycApi> kycApiProvider;

  private final Provider<FileUploader> fileUploaderProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<Json> jsonProvider;

  private KycRepository_Factory(Provider<KycApi> kycApiProvider,
      Provider<FileUploader> fileUploaderProvider,
      Provider<ProfileRepository> profileRepositoryProvider, Provider<Json> jsonProvider) {
    this.kycApiProvider = kycApiProvider;
    this.fileUploaderProvider = fileUploaderProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public KycRepository get() {
    // Resolution follows constructor order; a failing provider stops the build, and the providers
    // after it are not asked.
    return newInstance(kycApiProvider.get(), fileUploaderProvider.get(), profileRepositoryProvider.get(), jsonProvider.get());
  }

  public static KycRepository_Factory create(Provider<KycApi> kycApiProvider,
      Provider<FileUploader> fileUploaderProvider,
      Provider<ProfileRepository> profileRepositoryProvider, Provider<Json> jsonProvider) {
    return new KycRepository_Factory(kycApiProvider, fileUploaderProvider, profileRepositoryProvider, jsonProvider);
  }

  public static KycRepository newInstance(KycApi kycApi, FileUploader fileUploader,
      ProfileRepository profileRepository, Json json) {
    return new KycRepository(kycApi, fileUploader, profileRepository, json);
  }
}
