/*
 * Records the lazy map key that belongs to the BindsModule entry for PartnerApplicationViewModel.
 */
package com.brinolix.client.feature.referrals.partner;

public final class PartnerApplicationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * This typed static field keeps PartnerApplicationViewModel referenced, even though the key
   * itself is only a string.
   */
  @SuppressWarnings("unused")
  static PartnerApplicationViewModel keepFieldType;

  // Fully qualified name of the view model class, used as the lazy map key.
  public static String lazyClassKeyName = "com.brinolix.client.feature.referrals.partner.PartnerApplicationViewModel";
}
