/*
 * Builds CopyTradingViewModel instances for Dagger: create() stores the repository provider, and
 * each get() pulls a ReferralRepository from it and hands it to newInstance, yielding a new view
 * model.
 */
package com.brinolix.client.feature.referrals.copy;

import com.brinolix.client.feature.referrals.data.ReferralRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class CopyTradingViewModel_Factory implements Factory<CopyTradingViewModel> {
  private final Provider<ReferralRepository> repositoryProvider;

  private CopyTradingViewModel_Factory(Provider<ReferralRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CopyTradingViewModel get() {
    // The repository is fetched per call, so the provider's own scoping decides whether view
    // models share one.
    return newInstance(repositoryProvider.get());
  }

  public static CopyTradingViewModel_Factory create(Provider<ReferralRepository> repositoryProvider) {
    return new CopyTradingViewModel_Factory(repositoryProvider);
  }

  public static CopyTradingViewModel newInstance(ReferralRepository repository) {
    return new CopyTradingViewModel(repository);
  }
}
