/*
 * Factory for SessionNotices, which has no dependencies. create always returns one shared factory,
 * while get and newInstance build a new SessionNotices on every call.
 */
package com.brinolix.client.feature.auth.gate;

import dagger.internal.Factory;

public final class SessionNotices_Factory implements Factory<SessionNotices> {
  @Override
  public SessionNotices get() {
    return newInstance();
  }

  public static SessionNotices_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SessionNotices newInstance() {
    return new SessionNotices();
  }

  private static final class InstanceHolder {
    static final SessionNotices_Factory INSTANCE = new SessionNotices_Factory();
  }
}
