/*
 * Gives BindsModule's lazy map key as the view model's class-name string; keepFieldType only
 * declares a field of that type.
 */
package com.brinolix.client.feature.referrals.copy;

@SuppressWarnings("deprecation")
public final class CopyTradingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static CopyTradingViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brinolix.client.feature.referrals.copy.CopyTradingViewModel";
}
