/*
 * Builds TransactionsViewModel instances for Dagger from a TransactionRepository provider and a
 * WalletRepository provider. get() asks each provider once, transaction repository first, and
 * passes the results to newInstance, so every call returns a new view model. The private
 * constructor leaves create() as the only entry point, and newInstance serves callers that already
 * hold both repositories.
 */
package com.brinolix.client.feature.fund.transactions;

import com.brinolix.client.feature.fund.data.TransactionRepository;
import com.brinolix.client.feature.fund.data.WalletRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TransactionsViewModel_Factory implements Factory<TransactionsViewModel> {
  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private TransactionsViewModel_Factory(
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
  }

  @Override
  public TransactionsViewModel get() {
    // The providers are queried in the same order as the constructor's parameters in newInstance.
    return newInstance(transactionRepositoryProvider.get(), walletRepositoryProvider.get());
  }

  public static TransactionsViewModel_Factory create(
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    return new TransactionsViewModel_Factory(transactionRepositoryProvider, walletRepositoryProvider);
  }

  public static TransactionsViewModel newInstance(TransactionRepository transactionRepository,
      WalletRepository walletRepository) {
    return new TransactionsViewModel(transactionRepository, walletRepository);
  }
}
