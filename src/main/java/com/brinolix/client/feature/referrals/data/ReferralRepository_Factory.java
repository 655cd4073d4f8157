/*
 * Builds ReferralRepository instances for Dagger from a ReferralApi and a kotlinx Json instance.
 * The two providers are stored by create() and read only in get(), which fetches both on every
 * call and passes them to newInstance, so each call produces a new repository.
 */
package com.brinolix.client.feature.referrals.data;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ReferralRepository_Factory implements Factory<ReferralRepository> {
  private final Provider<ReferralApi> apiProvider;

  private final Provider<Json> jsonProvider;

  private ReferralRepository_Factory(Provider<ReferralApi> apiProvider, Provider<Json> jsonProvider) {
    this.apiProvider = apiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public ReferralRepository get() {
    return newInstance(apiProvider.get(), jsonProvider.get());
  }

  public static ReferralRepository_Factory create(Provider<ReferralApi> apiProvider,
      Provider<Json> jsonProvider) {
    return new ReferralRepository_Factory(apiProvider, jsonProvider);
  }

  public static ReferralRepository newInstance(ReferralApi api, Json json) {
    return new ReferralRepository(api, json);
  }
}
