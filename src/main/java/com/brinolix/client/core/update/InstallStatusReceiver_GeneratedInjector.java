/*
 * Declares the method Hilt calls to inject an InstallStatusReceiver.
 */
package com.brinolix.client.core.update;

public interface InstallStatusReceiver_GeneratedInjector {
  void injectInstallStatusReceiver(InstallStatusReceiver receiver);
}
