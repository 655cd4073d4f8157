/*
 * Builds DepositFormViewModel from a SavedStateHandle, the wallet, deposit and transfer
 * repositories, and a DocumentUploader. create stores five providers, get resolves each once per
 * call, and newInstance calls the constructor, so every get returns a new view model. Compared
 * with the detail view model, this one takes TransferRepository and no Retrofit. Its repository
 * order also differs, with wallet coming before deposit.
 */
package com.brinolix.client.feature.fund.deposit;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.fund.data.DepositRepository;
import com.brinolix.client.feature.fund.data.DocumentUploader;
import com.brinolix.client.feature.fund.data.TransferRepository;
import com.brinolix.client.feature.fund.data.WalletRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DepositFormViewModel_Factory implements Factory<DepositFormViewModel> {
  /**
   * Each provider field is final and set only by the private constructor, which only create calls.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  private final Provider<DepositRepository> depositRepositoryProvider;

  private final Provider<DocumentUploader> uploaderProvider;

  private final Provider<TransferRepository> transferRepositoryProvider;

  private DepositFormViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<DepositRepository> depositRepositoryProvider,
      Provider<DocumentUploader> uploaderProvider,
      Provider<TransferRepository> transferRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.depositRepositoryProvider = depositRepositoryProvider;
    this.uploaderProvider = uploaderProvider;
    this.transferRepositoryProvider = transferRepositoryProvider;
  }

  @Override
  public DepositFormViewModel get() {
    // The providers are resolved in constructor order: saved state, wallet, deposit, uploader,
    // transfer.
    return newInstance(savedStateHandleProvider.get(), walletRepositoryProvider.get(), depositRepositoryProvider.get(), uploaderProvider.get(), transferRepositoryProvider.get());
  }

  public static DepositFormViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<WalletRepository> walletRepositoryProvider,
      Provider<DepositRepository> depositRepositoryProvider,
      Provider<DocumentUploader> uploaderProvider,
      Provider<TransferRepository> transferRepositoryProvider) {
    return new DepositFormViewModel_Factory(savedStateHandleProvider, walletRepositoryProvider, depositRepositoryProvider, uploaderProvider, transferRepositoryProvider);
  }

  /**
   * Can be used directly when the dependencies are already at hand. It builds a new
   * DepositFormViewModel and adds no checks.
   */
  public static DepositFormViewModel newInstance(SavedStateHandle savedStateHandle,
      WalletRepository walletRepository, DepositRepository depositRepository,
      DocumentUploader uploader, TransferRepository transferRepository) {
    return new DepositFormViewModel(savedStateHandle, walletRepository, depositRepository, uploader, transferRepository);
  }
}
