/*
 * Builds EventRemindersViewModel objects for Dagger from the same two providers the calendar
 * screen uses: discover content and session repositories. create() stores them. Each get()
 * resolves both afresh and forwards them through newInstance, repository first and session
 * repository second. Because the two types differ, passing them in the wrong order fails to
 * compile instead of misbinding.
 */
package com.brinolix.client.feature.discover.calendar;

import com.brinolix.client.core.data.repository.SessionRepository;
import com.brinolix.client.feature.discover.data.DiscoverContentRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EventRemindersViewModel_Factory implements Factory<EventRemindersViewModel> {
  private final Provider<DiscoverContentRepository> repositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private EventRemindersViewModel_Factory(
      Provider<DiscoverContentRepository> repositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public EventRemindersViewModel get() {
    // A new EventRemindersViewModel is constructed on every call; this factory never reuses an
    // earlier one.
    return newInstance(repositoryProvider.get(), sessionRepositoryProvider.get());
  }

  public static EventRemindersViewModel_Factory create(
      Provider<DiscoverContentRepository> repositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new EventRemindersViewModel_Factory(repositoryProvider, sessionRepositoryProvider);
  }

  public static EventRemindersViewModel newInstance(DiscoverContentRepository repository,
      SessionRepository sessionRepository) {
    return new EventRemindersViewModel(repository, sessionRepository);
  }
}
