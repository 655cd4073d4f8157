/*
 * Supplies the FundsFilesApi binding. On each get it takes a Retrofit from its provider and passes
 * it to provideFundsFilesApi on FundDataModule's singleton INSTANCE.
 */
package com.brinolix.client.feature.fund.data.di;

import com.brinolix.client.feature.fund.data.FundsFilesApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class FundDataModule_ProvideFundsFilesApiFactory implements Factory<FundsFilesApi> {
  private final Provider<Retrofit> retrofitProvider;

  private FundDataModule_ProvideFundsFilesApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FundsFilesApi get() {
    return provideFundsFilesApi(retrofitProvider.get());
  }

  public static FundDataModule_ProvideFundsFilesApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new FundDataModule_ProvideFundsFilesApiFactory(retrofitProvider);
  }

  public static FundsFilesApi provideFundsFilesApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws if the module method returns null, so a null binding fails
    // here rather than later in a consumer.
    return Preconditions.checkNotNullFromProvides(FundDataModule.INSTANCE.provideFundsFilesApi(retrofit));
  }
}
