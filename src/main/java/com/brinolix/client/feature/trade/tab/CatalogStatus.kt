/*
 * Three states of a catalog load: loading, ready or failed.
 */
package com.brinolix.client.feature.trade.tab

enum class CatalogStatus {
    LOADING,
    READY,
    FAILED,
}
