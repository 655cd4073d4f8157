/*
 * Builds ProfileViewModel instances from two dependency providers. create() wraps the providers,
 * and each get() pulls a ProfileRepository and a FileUploader and passes them to newInstance,
 * which calls the constructor.
 */
package com.brinolix.client.feature.profile;

import com.brinolix.client.feature.profile.data.FileUploader;
import com.brinolix.client.feature.profile.data.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<FileUploader> fileUploaderProvider;

  private ProfileViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<FileUploader> fileUploaderProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.fileUploaderProvider = fileUploaderProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Both providers are queried on every call, so whether a dependency is shared or new each time
    // is decided by each provider, not by this factory.
    return newInstance(profileRepositoryProvider.get(), fileUploaderProvider.get());
  }

  public static ProfileViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<FileUploader> fileUploaderProvider) {
    return new ProfileViewModel_Factory(profileRepositoryProvider, fileUploaderProvider);
  }

  /**
   * Argument order matches the constructor's.
   */
  public static ProfileViewModel newInstance(ProfileRepository profileRepository,
      FileUploader fileUploader) {
    return new ProfileViewModel(profileRepository, fileUploader);
  }
}
