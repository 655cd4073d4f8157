/*
 * Sealed root of parameter declarations; each variant carries a lookup key.
 */
package com.brinolix.client.core.chartmath.indicators

/** A declared indicator parameter, identified by its [key]. */
sealed interface ParamSpec {

    val key: String
}
