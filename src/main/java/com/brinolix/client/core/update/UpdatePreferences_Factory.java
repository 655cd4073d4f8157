/*
 * Supplies UpdatePreferences to Dagger: create() stores a Context provider, and each get()
 * resolves a Context and passes it to newInstance, which builds a new UpdatePreferences with no
 * caching.
 */
package com.brinolix.client.core.update;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UpdatePreferences_Factory implements Factory<UpdatePreferences> {
  private final Provider<Context> contextProvider;

  private UpdatePreferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UpdatePreferences get() {
    return newInstance(contextProvider.get());
  }

  public static UpdatePreferences_Factory create(Provider<Context> contextProvider) {
    return new UpdatePreferences_Factory(contextProvider);
  }

  /**
   * Direct construction path that bypasses the provider.
   */
  public static UpdatePreferences newInstance(Context context) {
    return new UpdatePreferences(context);
  }
}
