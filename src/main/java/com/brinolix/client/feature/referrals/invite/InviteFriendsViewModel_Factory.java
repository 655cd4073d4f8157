/*
 * Builds InviteFriendsViewModel instances for Dagger. create wraps a ReferralRepository provider,
 * and each get call pulls a repository from it and passes it to newInstance, which calls the
 * constructor directly.
 */
package com.brinolix.client.feature.referrals.invite;

import com.brinolix.client.feature.referrals.data.ReferralRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class InviteFriendsViewModel_Factory implements Factory<InviteFriendsViewModel> {
  private final Provider<ReferralRepository> repositoryProvider;

  private InviteFriendsViewModel_Factory(Provider<ReferralRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public InviteFriendsViewModel get() {
    // Returns a new view model on every call, because the factory keeps no instance.
    return newInstance(repositoryProvider.get());
  }

  public static InviteFriendsViewModel_Factory create(
      Provider<ReferralRepository> repositoryProvider) {
    return new InviteFriendsViewModel_Factory(repositoryProvider);
  }

  /**
   * Static, so code that already holds a repository can build the view model without a provider.
   */
  public static InviteFriendsViewModel newInstance(ReferralRepository repository) {
    return new InviteFriendsViewModel(repository);
  }
}
