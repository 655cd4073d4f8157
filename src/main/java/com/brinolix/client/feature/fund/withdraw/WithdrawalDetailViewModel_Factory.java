/*
 * Builds WithdrawalDetailViewModel objects for Dagger from three providers: a saved state handle,
 * a withdrawal repository and a wallet repository. The constructor is private and only stores the
 * providers, so create is the way to obtain a factory.
 */
package com.brinolix.client.feature.fund.withdraw;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.fund.data.WalletRepository;
import com.brinolix.client.feature.fund.data.WithdrawalRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WithdrawalDetailViewModel_Factory implements Factory<WithdrawalDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WithdrawalRepository> withdrawalRepositoryProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private WithdrawalDetailViewModel_Factory(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WithdrawalRepository> withdrawalRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.withdrawalRepositoryProvider = withdrawalRepositoryProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
  }

  @Override
  public WithdrawalDetailViewModel get() {
    // The order here is withdrawal repository before wallet repository, the reverse of
    // WithdrawViewModel's factory, and it must match newInstance. Each call asks every provider
    // for a value afresh.
    return newInstance(savedStateHandleProvider.get(), withdrawalRepositoryProvider.get(), walletRepositoryProvider.get());
  }

  public static WithdrawalDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WithdrawalRepository> withdrawalRepositoryProvider,
      Provider<WalletRepository> walletRepositoryProvider) {
    return new WithdrawalDetailViewModel_Factory(savedStateHandleProvider, withdrawalRepositoryProvider, walletRepositoryProvider);
  }

  /**
   * Builds the view model directly from dependencies already at hand, skipping the providers.
   */
  public static WithdrawalDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      WithdrawalRepository withdrawalRepository, WalletRepository walletRepository) {
    return new WithdrawalDetailViewModel(savedStateHandle, withdrawalRepository, walletRepository);
  }
}
