/*
 * Builds CloseAccountViewModel for dependency injection. create() stores an AccountRepository
 * provider, and each get() resolves that provider and hands the result to newInstance, which calls
 * the constructor. newInstance also lets a caller that already holds a repository build the view
 * model directly.
 */
package com.brinolix.client.feature.profile.closure;

import com.brinolix.client.feature.profile.data.AccountRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CloseAccountViewModel_Factory implements Factory<CloseAccountViewModel> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  private CloseAccountViewModel_Factory(Provider<AccountRepository> accountRepositoryProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
  }

  @Override
  public CloseAccountViewModel get() {
    // The provider is asked on every call and a new view model is constructed each time, since
    // nothing is cached in this factory.
    return newInstance(accountRepositoryProvider.get());
  }

  public static CloseAccountViewModel_Factory create(
      Provider<AccountRepository> accountRepositoryProvider) {
    return new CloseAccountViewModel_Factory(accountRepositoryProvider);
  }

  public static CloseAccountViewModel newInstance(AccountRepository accountRepository) {
    return new CloseAccountViewModel(accountRepository);
  }
}
