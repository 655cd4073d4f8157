/*
 * Abstracts a suspending lookup of this device's identifier as a string.
 */
package com.brinolix.client.core.push

/**
 * Supplies the identifier of this device.
 */
interface DeviceIdSource {
    suspend fun id(): String
}
