/*
 * Creates a GoogleCredentialState from a Context supplied by Dagger. get resolves the Context
 * provider on each call and builds a fresh state object through newInstance, so nothing is cached
 * here. Callers that already hold a Context can call newInstance directly.
 */
package com.brinolix.client.feature.auth.google;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GoogleCredentialState_Factory implements Factory<GoogleCredentialState> {
  private final Provider<Context> contextProvider;

  private GoogleCredentialState_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GoogleCredentialState get() {
    return newInstance(contextProvider.get());
  }

  public static GoogleCredentialState_Factory create(Provider<Context> contextProvider) {
    return new GoogleCredentialState_Factory(contextProvider);
  }

  public static GoogleCredentialState newInstance(Context context) {
    return new GoogleCredentialState(context);
  }
}
