/*
 * Builds PartnerApplicationViewModel instances for Dagger. create wraps a ReferralRepository
 * provider, and each get call pulls a repository from it and hands it to newInstance, which calls
 * the constructor directly.
 */
package com.brinolix.client.feature.referrals.partner;

import com.brinolix.client.feature.referrals.data.ReferralRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PartnerApplicationViewModel_Factory implements Factory<PartnerApplicationViewModel> {
  private final Provider<ReferralRepository> repositoryProvider;

  private PartnerApplicationViewModel_Factory(Provider<ReferralRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PartnerApplicationViewModel get() {
    // Returns a new view model on every call, because the factory keeps no instance between calls.
    return newInstance(repositoryProvider.get());
  }

  public static PartnerApplicationViewModel_Factory create(
      Provider<ReferralRepository> repositoryProvider) {
    return new PartnerApplicationViewModel_Factory(repositoryProvider);
  }

  /**
   * Static, so code that already holds a repository can build the view model without a provider.
   */
  public static PartnerApplicationViewModel newInstance(ReferralRepository repository) {
    return new PartnerApplicationViewModel(repository);
  }
}
