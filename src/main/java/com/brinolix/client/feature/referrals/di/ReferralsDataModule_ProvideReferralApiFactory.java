/*
 * Supplies ReferralApi to the Dagger graph. Each request takes a Retrofit instance from the held
 * provider and passes it to ReferralsDataModule.INSTANCE.provideReferralApi.
 */
package com.brinolix.client.feature.referrals.di;

import com.brinolix.client.feature.referrals.data.ReferralApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class ReferralsDataModule_ProvideReferralApiFactory implements Factory<ReferralApi> {
  private final Provider<Retrofit> retrofitProvider;

  private ReferralsDataModule_ProvideReferralApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ReferralApi get() {
    // Retrofit is fetched from its provider on every call and nothing is cached here, so whether
    // callers share one ReferralApi depends on how this binding is scoped.
    return provideReferralApi(retrofitProvider.get());
  }

  public static ReferralsDataModule_ProvideReferralApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new ReferralsDataModule_ProvideReferralApiFactory(retrofitProvider);
  }

  public static ReferralApi provideReferralApi(Retrofit retrofit) {
    // If the module method returns null, checkNotNullFromProvides throws, so no caller ever gets a
    // null ReferralApi.
    return Preconditions.checkNotNullFromProvides(ReferralsDataModule.INSTANCE.provideReferralApi(retrofit));
  }
}
