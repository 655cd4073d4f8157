/*
 * Declares one method that injects fields into a TxApplication instance.
 */
package com.brinolix.client;

public interface TxApplication_GeneratedInjector {
  void injectTxApplication(TxApplication txApplication);
}
