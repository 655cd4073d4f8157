/*
 * Builds LiveChatViewModel objects for Dagger from four providers: the support and profile
 * repositories, a LiveChatOutbox and a ChatImageLoader. create stores the providers without
 * resolving them, so nothing is built until get runs. Each get resolves all four in constructor
 * order and passes them to newInstance, so every call produces a new view model.
 */
package com.brinolix.client.feature.profile.support.chat;

import com.brinolix.client.feature.profile.data.ChatImageLoader;
import com.brinolix.client.feature.profile.data.LiveChatOutbox;
import com.brinolix.client.feature.profile.data.ProfileRepository;
import com.brinolix.client.feature.profile.data.SupportRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LiveChatViewModel_Factory implements Factory<LiveChatViewModel> {
  private final Provider<SupportRepository> supportRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<LiveChatOutbox> outboxProvider;

  private final Provider<ChatImageLoader> imageLoaderProvider;

  /**
   * The constructor is private, so instances come only through create.
   */
  private LiveChatViewModel_Factory(Provider<SupportRepository> supportRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider, Provider<LiveChatOutbox> outboxProvider,
      Provider<ChatImageLoader> imageLoaderProvider) {
    this.supportRepositoryProvider = supportRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.outboxProvider = outboxProvider;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public LiveChatViewModel get() {
    // Providers are resolved left to right: support repository, profile repository, outbox, then
    // image loader. If any provider throws, the build stops before the constructor runs.
    return newInstance(supportRepositoryProvider.get(), profileRepositoryProvider.get(), outboxProvider.get(), imageLoaderProvider.get());
  }

  public static LiveChatViewModel_Factory create(
      Provider<SupportRepository> supportRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider, Provider<LiveChatOutbox> outboxProvider,
      Provider<ChatImageLoader> imageLoaderProvider) {
    return new LiveChatViewModel_Factory(supportRepositoryProvider, profileRepositoryProvider, outboxProvider, imageLoaderProvider);
  }

  /**
   * This static entry builds the view model from ready instances and skips the providers entirely.
   */
  public static LiveChatViewModel newInstance(SupportRepository supportRepository,
      ProfileRepository profileRepository, LiveChatOutbox outbox, ChatImageLoader imageLoader) {
    return new LiveChatViewModel(supportRepository, profileRepository, outbox, imageLoader);
  }
}
