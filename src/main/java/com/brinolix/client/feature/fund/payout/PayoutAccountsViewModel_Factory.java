/*
 * Builds PayoutAccountsViewModel instances for Dagger from a single PayoutAccountRepository
 * provider. get() asks the provider for a repository on every call and passes it to newInstance,
 * so each call yields a new view model. The constructor is private, so create() is the only way to
 * build the factory.
 */
package com.brinolix.client.feature.fund.payout;

import com.brinolix.client.feature.fund.data.PayoutAccountRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PayoutAccountsViewModel_Factory implements Factory<PayoutAccountsViewModel> {
  private final Provider<PayoutAccountRepository> repositoryProvider;

  private PayoutAccountsViewModel_Factory(Provider<PayoutAccountRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PayoutAccountsViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static PayoutAccountsViewModel_Factory create(
      Provider<PayoutAccountRepository> repositoryProvider) {
    return new PayoutAccountsViewModel_Factory(repositoryProvider);
  }

  public static PayoutAccountsViewModel newInstance(PayoutAccountRepository repository) {
    return new PayoutAccountsViewModel(repository);
  }
}
