/*
 * Builds TransferViewModel objects for Dagger from three providers: a saved state handle, a wallet
 * repository and a transfer repository. The constructor is private and only stores the providers,
 * so create is the way to obtain a factory.
 */
package com.brinolix.client.feature.fund.transfer;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.fund.data.TransferRepository;
import com.brinolix.client.feature.fund.data.WalletRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TransferViewModel_Factory implements Factory<TransferViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<TransferRepository> transferRepositoryProvider;

  private TransferViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<TransferRepository> transferRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.transferRepositoryProvider = transferRepositoryProvider;
  }

  @Override
  public TransferViewModel get() {
    // Each call asks every provider for a value at that moment. Whether the view model gets new or
    // shared dependencies depends on the providers, not on this factory.
    return newInstance(savedStateHandleProvider.get(), walletRepositoryProvider.get(), transferRepositoryProvider.get());
  }

  public static TransferViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<TransferRepository> transferRepositoryProvider) {
    return new TransferViewModel_Factory(savedStateHandleProvider, walletRepositoryProvider, transferRepositoryProvider);
  }

  /**
   * Lets callers that already hold all three dependencies build the view model without any
   * providers.
   */
  public static TransferViewModel newInstance(SavedStateHandle savedStateHandle,
      WalletRepository walletRepository, TransferRepository transferRepository) {
    return new TransferViewModel(savedStateHandle, walletRepository, transferRepository);
  }
}
