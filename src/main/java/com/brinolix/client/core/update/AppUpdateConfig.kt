/*
 * Holds the single switch that turns self-updating on or off.
 */
package com.brinolix.client.core.update

data class AppUpdateConfig(val selfUpdateEnabled: Boolean)
