/*
 * Sets the pushLinks field of an existing MainActivity. injectMembers fetches one PushLinks from
 * the provider on each call and passes it to the static injectPushLinks, which callers can also
 * use directly.
 */
package com.brinolix.client;

import com.brinolix.client.core.push.PushLinks;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<PushLinks> pushLinksProvider;

  private MainActivity_MembersInjector(Provider<PushLinks> pushLinksProvider) {
    this.pushLinksProvider = pushLinksProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectPushLinks(instance, pushLinksProvider.get());
  }

  public static MembersInjector<MainActivity> create(Provider<PushLinks> pushLinksProvider) {
    return new MainActivity_MembersInjector(pushLinksProvider);
  }

  // Assigns the field directly, so MainActivity.pushLinks must stay reachable from this package.
  public static void injectPushLinks(MainActivity instance, PushLinks pushLinks) {
    instance.pushLinks = pushLinks;
  }
}
