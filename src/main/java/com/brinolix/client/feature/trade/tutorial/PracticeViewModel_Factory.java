/*
 * Supplies PracticeViewModel instances by fetching a PracticeTutorialController from the stored
 * provider on each get and passing it to newInstance.
 */
package com.brinolix.client.feature.trade.tutorial;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PracticeViewModel_Factory implements Factory<PracticeViewModel> {
  private final Provider<PracticeTutorialController> controllerProvider;

  private PracticeViewModel_Factory(Provider<PracticeTutorialController> controllerProvider) {
    this.controllerProvider = controllerProvider;
  }

  @Override
  public PracticeViewModel get() {
    // The provider is asked again on each call, so two view models share a controller only if that
    // provider returns a cached one.
    return newInstance(controllerProvider.get());
  }

  public static PracticeViewModel_Factory create(
      Provider<PracticeTutorialController> controllerProvider) {
    return new PracticeViewModel_Factory(controllerProvider);
  }

  public static PracticeViewModel newInstance(PracticeTutorialController controller) {
    return new PracticeViewModel(controller);
  }
}
