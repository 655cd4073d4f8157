/*
 * Declares a single method that injects fields into a MainActivity.
 */
package com.brinolix.client;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
