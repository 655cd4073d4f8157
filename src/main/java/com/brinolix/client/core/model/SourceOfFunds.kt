/*
 * Serializable enum of declared funding sources, with OTHER covering anything not listed.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class SourceOfFunds { SALARY, BUSINESS, SAVINGS, INVESTMENTS, INHERITANCE, OTHER }
