/*
 * Keeps the class name used as the lazy key for LiveChatViewModel's BindsModule binding.
 */
package com.brinolix.client.feature.profile.support.chat;

public final class LiveChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static LiveChatViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.profile.support.chat.LiveChatViewModel";
}
