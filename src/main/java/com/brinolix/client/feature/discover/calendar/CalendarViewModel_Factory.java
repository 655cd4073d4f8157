/*
 * Builds CalendarViewModel objects for Dagger from a DiscoverContentRepository provider and a
 * SessionRepository provider, taking no saved state handle. create() keeps the providers. Every
 * get() resolves both and passes them to newInstance in constructor order, content repository
 * first and session repository second.
 */
package com.brinolix.client.feature.discover.calendar;

import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.feature.discover.data.DiscoverContentRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CalendarViewModel_Factory implements Factory<CalendarViewModel> {
  private final Provider<DiscoverContentRepository> repositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private CalendarViewModel_Factory(Provider<DiscoverContentRepository> repositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public CalendarViewModel get() {
    // Both providers are asked on each call. Whether the repositories are shared between
    // ViewModels depends on how those providers are scoped, not on this factory.
    return newInstance(repositoryProvider.get(), sessionRepositoryProvider.get());
  }

  public static CalendarViewModel_Factory create(
      Provider<DiscoverContentRepository> repositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new CalendarViewModel_Factory(repositoryProvider, sessionRepositoryProvider);
  }

  public static CalendarViewModel newInstance(DiscoverContentRepository repository,
      SessionRepository sessionRepository) {
    return new CalendarViewModel(repository, sessionRepository);
  }
}
