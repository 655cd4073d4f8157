/*
 * Marks Retrofit methods that are called without a session, so no bearer token is attached and a
 * 401 on them is not refreshed.
 */
package com.brinolix.client.core.network.auth

/**
 * Read at run time from the Retrofit `Invocation` tag by [isUnauthenticated].
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Unauthenticated
