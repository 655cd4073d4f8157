/*
 * Holds the BindsModule entry's class key as a string, plus a field typed to that class.
 */
package com.brinolix.client.feature.home.notifications;

public final class NotificationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.home.notifications.NotificationsViewModel";

  /**
   * Never assigned here; only its declared type is used.
   */
  static NotificationsViewModel keepFieldType;
}
