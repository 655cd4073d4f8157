/*
 * Declares the hook a component implements to fill TxMessagingService's injected fields.
 */
package com.brinolix.client.core.push;

public interface TxMessagingService_GeneratedInjector {
  void injectTxMessagingService(TxMessagingService txMessagingService);
}
