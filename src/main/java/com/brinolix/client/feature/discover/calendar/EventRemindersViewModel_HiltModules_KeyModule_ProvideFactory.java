/*
 * Exposes KeyModule's constant flag for EventRemindersViewModel as a Dagger Factory. Because it
 * holds no state, all callers share one instance.
 */
package com.brinolix.client.feature.discover.calendar;

import dagger.internal.Factory;

public final class EventRemindersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EventRemindersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The nested holder class defers creating INSTANCE until this first call, and JVM class
    // initialisation makes that creation happen once, thread-safely.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EventRemindersViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final EventRemindersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EventRemindersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
