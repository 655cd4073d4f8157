/*
 * Builds PushPreferences from an Android Context. Each get() resolves the Context provider and
 * constructs a new PushPreferences through newInstance.
 */
package com.brinolix.client.core.push;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PushPreferences_Factory implements Factory<PushPreferences> {
  private final Provider<Context> contextProvider;

  private PushPreferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PushPreferences get() {
    // A new instance is returned on every call, because this class stores none.
    return newInstance(contextProvider.get());
  }

  public static PushPreferences_Factory create(Provider<Context> contextProvider) {
    return new PushPreferences_Factory(contextProvider);
  }

  public static PushPreferences newInstance(Context context) {
    return new PushPreferences(context);
  }
}
