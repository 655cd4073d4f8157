/*
 * Constructs DepositDetailViewModel from a SavedStateHandle, the deposit and wallet repositories,
 * a DocumentUploader and a Retrofit. create captures the five providers, get resolves each once
 * per call, and newInstance invokes the constructor, so every get yields a new view model. The
 * Retrofit is passed through as is, not as an API interface built from it.
 */
package com.brinolix.client.feature.fund.deposit;

import androidx.lifecycle.SavedStateHandle;

import com.brinolix.client.feature.fund.data.DepositRepository;
import com.brinolix.client.feature.fund.data.DocumentUploader;
import com.brinolix.client.feature.fund.data.WalletRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class DepositDetailViewModel_Factory implements Factory<DepositDetailViewModel> {
  /**
   * This provider is resolved first on every get. The handle is forwarded unchanged, carrying
   * whatever saved state the bound provider supplies.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<DepositRepository> depositRepositoryProvider;

  private final Provider<DocumentUploader> uploaderProvider;

  private final Provider<WalletRepository> walletRepositoryProvider;

  /**
   * Unlike the repositories, the view model receives the Retrofit instance itself rather than an
   * API created from it.
   */
  private final Provider<Retrofit> retrofitProvider;

  private DepositDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DepositRepository> depositRepositoryProvider,
      Provider<DocumentUploader> uploaderProvider,
      Provider<WalletRepository> walletRepositoryProvider, Provider<Retrofit> retrofitProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.depositRepositoryProvider = depositRepositoryProvider;
    this.uploaderProvider = uploaderProvider;
    this.walletRepositoryProvider = walletRepositoryProvider;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DepositDetailViewModel get() {
    // The providers are read left to right in constructor order, and one get call resolves each of
    // them exactly once.
    return newInstance(savedStateHandleProvider.get(), depositRepositoryProvider.get(), uploaderProvider.get(), walletRepositoryProvider.get(), retrofitProvider.get());
  }

  public static DepositDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<DepositRepository> depositRepositoryProvider,
      Provider<DocumentUploader> uploaderProvider,
      Provider<WalletRepository> walletRepositoryProvider, Provider<Retrofit> retrofitProvider) {
    return new DepositDetailViewModel_Factory(savedStateHandleProvider, depositRepositoryProvider, uploaderProvider, walletRepositoryProvider, retrofitProvider);
  }

  /**
   * Callers that already hold the dependencies can call this directly. It passes them straight to
   * the constructor and adds no checks of its own.
   */
  public static DepositDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      DepositRepository depositRepository, DocumentUploader uploader,
      WalletRepository walletRepository, Retrofit retrofit) {
    return new DepositDetailViewModel(savedStateHandle, depositRepository, uploader, walletRepository, retrofit);
  }
}
