/*
 * Fills the manager field of an InstallStatusReceiver for Dagger: create() keeps an
 * AppUpdateManager provider, and injectMembers() resolves it and passes the result to
 * injectManager().
 */
package com.brinolix.client.core.update;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class InstallStatusReceiver_MembersInjector implements MembersInjector<InstallStatusReceiver> {
  private final Provider<AppUpdateManager> managerProvider;

  private InstallStatusReceiver_MembersInjector(Provider<AppUpdateManager> managerProvider) {
    this.managerProvider = managerProvider;
  }

  @Override
  public void injectMembers(InstallStatusReceiver instance) {
    injectManager(instance, managerProvider.get());
  }

  public static MembersInjector<InstallStatusReceiver> create(
      Provider<AppUpdateManager> managerProvider) {
    return new InstallStatusReceiver_MembersInjector(managerProvider);
  }

  /**
   * Assigns the field directly, so manager must stay visible to this package and not private.
   */
  public static void injectManager(InstallStatusReceiver instance, AppUpdateManager manager) {
    instance.manager = manager;
  }
}
