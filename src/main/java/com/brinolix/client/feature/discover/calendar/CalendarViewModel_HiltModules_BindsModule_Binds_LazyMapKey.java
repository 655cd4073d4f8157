/*
 * Holds the class name text that serves as the lazy map key for CalendarViewModel's BindsModule
 * entry.
 */
package com.brinolix.client.feature.discover.calendar;

public final class CalendarViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.brinolix.client.feature.discover.calendar.CalendarViewModel";

  static CalendarViewModel keepFieldType;
}
