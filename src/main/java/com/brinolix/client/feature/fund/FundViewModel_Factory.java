/*
 * Builds FundViewModel objects for dependency injection by holding one Provider for each of the
 * four repositories. create() stores the providers once. Each get() then reads a value from every
 * provider and passes them to newInstance(), which calls the constructor.
 */
package com.brinolix.client.feature.fund;

import com.brinolix.client.feature.fund.data.DepositRepository;
import com.brinolix.client.feature.fund.data.TransactionRepository;
import com.brinolix.client.feature.fund.data.WalletRepository;
import com.brinolix.client.feature.fund.data.WithdrawalRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FundViewModel_Factory implements Factory<FundViewModel> {
  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<DepositRepository> depositRepositoryProvider;

  private final Provider<WithdrawalRepository> withdrawalRepositoryProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  /**
   * The constructor is private, so instances come only from create(). The field order here must
   * match the parameter order.
   */
  private FundViewModel_Factory(Provider<WalletRepository> walletRepositoryProvider,
      Provider<DepositRepository> depositRepositoryProvider,
      Provider<WithdrawalRepository> withdrawalRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider) {
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.depositRepositoryProvider = depositRepositoryProvider;
    this.withdrawalRepositoryProvider = withdrawalRepositoryProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
  }

  @Override
  public FundViewModel get() {
    // The providers are read on every call, so every call returns a new FundViewModel. Whether the
    // repositories are shared between calls depends on how each one is bound.
    return newInstance(walletRepositoryProvider.get(), depositRepositoryProvider.get(), withdrawalRepositoryProvider.get(), transactionRepositoryProvider.get());
  }

  public static FundViewModel_Factory create(
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<DepositRepository> depositRepositoryProvider,
      Provider<WithdrawalRepository> withdrawalRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider) {
    return new FundViewModel_Factory(walletRepositoryProvider, depositRepositoryProvider, withdrawalRepositoryProvider, transactionRepositoryProvider);
  }

  /**
   * This is a plain constructor call with no provider lookup. It lets callers that already hold
   * repositories build the view model directly, in the same argument order as get().
   */
  public static FundViewModel newInstance(WalletRepository walletRepository,
      DepositRepository depositRepository, WithdrawalRepository withdrawalRepository,
      TransactionRepository transactionRepository) {
    return new FundViewModel(walletRepository, depositRepository, withdrawalRepository, transactionRepository);
  }
}
