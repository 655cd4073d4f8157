/*
 * Keeps the class name used as the lazy key for LiveChatViewModel's KeyModule binding.
 */
package com.brinolix.client.feature.profile.support.chat;

public final class LiveChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static LiveChatViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.support.chat.LiveChatViewModel";
}
