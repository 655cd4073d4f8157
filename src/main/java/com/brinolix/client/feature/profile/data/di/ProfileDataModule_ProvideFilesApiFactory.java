/*
 * Supplies a FilesApi by asking ProfileDataModule.INSTANCE to build one from the Retrofit instance
 * its provider returns on each get call. The static provideFilesApi lets callers skip the factory
 * object when they already hold a Retrofit.
 */
package com.brinolix.client.feature.profile.data.di;

import com.brinolix.client.feature.profile.data.FilesApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class ProfileDataModule_ProvideFilesApiFactory implements Factory<FilesApi> {
  /**
   * The Retrofit provider is read on every get, so each call builds the API again from whatever
   * instance the provider hands back.
   */
  private final Provider<Retrofit> retrofitProvider;

  private ProfileDataModule_ProvideFilesApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FilesApi get() {
    return provideFilesApi(retrofitProvider.get());
  }

  public static ProfileDataModule_ProvideFilesApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new ProfileDataModule_ProvideFilesApiFactory(retrofitProvider);
  }

  public static FilesApi provideFilesApi(Retrofit retrofit) {
    // Throws an exception if the module method returns null, so no consumer ever receives a null
    // FilesApi.
    return Preconditions.checkNotNullFromProvides(ProfileDataModule.INSTANCE.provideFilesApi(retrofit));
  }
}
