/*
 * Builds TransactionDetailViewModel instances for Dagger from three providers: a SavedStateHandle,
 * a TransactionRepository and a WalletRepository. get() pulls one value from each provider, in
 * that order, and hands them to newInstance, which calls the constructor with the same argument
 * order. The constructor is private, so create() is the only way to make the factory, and
 * newInstance serves callers that already hold all three values.
 */
package com.brinolix.client.feature.fund.transactions;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.fund.data.TransactionRepository;
import com.brinolix.client.feature.fund.data.WalletRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TransactionDetailViewModel_Factory implements Factory<TransactionDetailViewModel> {
  /**
   * This provider is queried on every get(), and the handle it returns becomes the first
   * constructor argument.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private TransactionDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
  }

  @Override
  public TransactionDetailViewModel get() {
    // Each call builds a new view model from fresh provider lookups, queried left to right.
    return newInstance(savedStateHandleProvider.get(), transactionRepositoryProvider.get(), walletRepositoryProvider.get());
  }

  public static TransactionDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    return new TransactionDetailViewModel_Factory(savedStateHandleProvider, transactionRepositoryProvider, walletRepositoryProvider);
  }

  public static TransactionDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      TransactionRepository transactionRepository, WalletRepository walletRepository) {
    return new TransactionDetailViewModel(savedStateHandle, transactionRepository, walletRepository);
  }
}
