/*
 * Builds PushLinksViewModel from the PushLinks that linksProvider supplies. Each get() resolves
 * the provider and constructs a new view model through newInstance.
 */
package com.brinolix.client.core.push;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PushLinksViewModel_Factory implements Factory<PushLinksViewModel> {
  private final Provider<PushLinks> linksProvider;

  private PushLinksViewModel_Factory(Provider<PushLinks> linksProvider) {
    this.linksProvider = linksProvider;
  }

  @Override
  public PushLinksViewModel get() {
    // A new view model results on every call, because nothing is cached here.
    return newInstance(linksProvider.get());
  }

  public static PushLinksViewModel_Factory create(Provider<PushLinks> linksProvider) {
    return new PushLinksViewModel_Factory(linksProvider);
  }

  public static PushLinksViewModel newInstance(PushLinks links) {
    return new PushLinksViewModel(links);
  }
}
