/*
 * Builds NewTicketViewModel objects for Dagger. create keeps a SupportRepository provider, and
 * each get call asks it for a repository and passes that to newInstance, so every get returns a
 * new view model.
 */
package com.brinolix.client.feature.profile.support;

import com.brinolix.client.feature.profile.data.SupportRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NewTicketViewModel_Factory implements Factory<NewTicketViewModel> {
  private final Provider<SupportRepository> supportRepositoryProvider;

  private NewTicketViewModel_Factory(Provider<SupportRepository> supportRepositoryProvider) {
    this.supportRepositoryProvider = supportRepositoryProvider;
  }

  @Override
  public NewTicketViewModel get() {
    // The provider is asked again on every call. Whether view models share one repository
    // therefore depends on how SupportRepository is bound.
    return newInstance(supportRepositoryProvider.get());
  }

  public static NewTicketViewModel_Factory create(
      Provider<SupportRepository> supportRepositoryProvider) {
    return new NewTicketViewModel_Factory(supportRepositoryProvider);
  }

  public static NewTicketViewModel newInstance(SupportRepository supportRepository) {
    return new NewTicketViewModel(supportRepository);
  }
}
