/*
 * Builds WithdrawViewModel objects for Dagger from four providers: a saved state handle, a wallet
 * repository, a withdrawal repository and a payout account repository. The private constructor
 * only stores the providers, so create is the way to get a factory. Each get asks every provider
 * for a value and passes the four values to newInstance in that order.
 */
package com.brinolix.client.feature.fund.withdraw;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.fund.data.PayoutAccountRepository;
import com.brinolix.client.feature.fund.data.WalletRepository;
import com.brinolix.client.feature.fund.data.WithdrawalRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WithdrawViewModel_Factory implements Factory<WithdrawViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<WithdrawalRepository> withdrawalRepositoryProvider;

  private final Provider<PayoutAccountRepository> payoutAccountRepositoryProvider;

  private WithdrawViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<WithdrawalRepository> withdrawalRepositoryProvider,
      Provider<PayoutAccountRepository> payoutAccountRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.withdrawalRepositoryProvider = withdrawalRepositoryProvider;
    this.payoutAccountRepositoryProvider = payoutAccountRepositoryProvider;
  }

  @Override
  public WithdrawViewModel get() {
    // Values are requested on every call, so whether dependencies are shared is decided by the
    // providers. All four parameter types differ, so swapping two arguments would not compile.
    return newInstance(savedStateHandleProvider.get(), walletRepositoryProvider.get(), withdrawalRepositoryProvider.get(), payoutAccountRepositoryProvider.get());
  }

  public static WithdrawViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<WithdrawalRepository> withdrawalRepositoryProvider,
      Provider<PayoutAccountRepository> payoutAccountRepositoryProvider) {
    return new WithdrawViewModel_Factory(savedStateHandleProvider, walletRepositoryProvider, withdrawalRepositoryProvider, payoutAccountRepositoryProvider);
  }

  /**
   * Builds the view model directly when all four dependencies are already at hand, skipping the
   * providers.
   */
  public static WithdrawViewModel newInstance(SavedStateHandle savedStateHandle,
      WalletRepository walletRepository, WithdrawalRepository withdrawalRepository,
      PayoutAccountRepository payoutAccountRepository) {
    return new WithdrawViewModel(savedStateHandle, walletRepository, withdrawalRepository, payoutAccountRepository);
  }
}
