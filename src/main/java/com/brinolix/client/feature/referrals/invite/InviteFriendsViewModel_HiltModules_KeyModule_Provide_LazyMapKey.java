/*
 * Records the lazy map key that belongs to the KeyModule entry for InviteFriendsViewModel.
 */
package com.brinolix.client.feature.referrals.invite;

public final class InviteFriendsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * This typed static field keeps InviteFriendsViewModel referenced, even though the key itself is
   * only a string.
   */
  @SuppressWarnings("unused")
  static InviteFriendsViewModel keepFieldType;

  // Fully qualified name of the view model class, used as the lazy map key.
  public static String lazyClassKeyName = "com.brinolix.client.feature.referrals.invite.InviteFriendsViewModel";
}
