/*
 * Builds AddPayoutAccountViewModel instances for Dagger. The factory holds one provider per
 * constructor dependency. Each get() call pulls a withdrawal repository and a payout account
 * repository from those providers and passes both to newInstance. The constructor is private, so
 * create() is the only way to obtain a factory, and newInstance lets a caller that already holds
 * both repositories skip the providers.
 */
package com.brinolix.client.feature.fund.payout;

import com.brinolix.client.feature.fund.data.PayoutAccountRepository;
import com.brinolix.client.feature.fund.data.WithdrawalRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AddPayoutAccountViewModel_Factory implements Factory<AddPayoutAccountViewModel> {
  private final Provider<WithdrawalRepository> withdrawalRepositoryProvider;

  private final Provider<PayoutAccountRepository> payoutAccountRepositoryProvider;

  private AddPayoutAccountViewModel_Factory(
      Provider<WithdrawalRepository> withdrawalRepositoryProvider,
      Provider<PayoutAccountRepository> payoutAccountRepositoryProvider) {
    this.withdrawalRepositoryProvider = withdrawalRepositoryProvider;
    this.payoutAccountRepositoryProvider = payoutAccountRepositoryProvider;
  }

  @Override
  public AddPayoutAccountViewModel get() {
    // Java evaluates arguments left to right, so the withdrawal provider is queried before the
    // payout account provider, and every call builds a new view model.
    return newInstance(withdrawalRepositoryProvider.get(), payoutAccountRepositoryProvider.get());
  }

  public static AddPayoutAccountViewModel_Factory create(
      Provider<WithdrawalRepository> withdrawalRepositoryProvider,
      Provider<PayoutAccountRepository> payoutAccountRepositoryProvider) {
    return new AddPayoutAccountViewModel_Factory(withdrawalRepositoryProvider, payoutAccountRepositoryProvider);
  }

  public static AddPayoutAccountViewModel newInstance(WithdrawalRepository withdrawalRepository,
      PayoutAccountRepository payoutAccountRepository) {
    return new AddPayoutAccountViewModel(withdrawalRepository, payoutAccountRepository);
  }
}
