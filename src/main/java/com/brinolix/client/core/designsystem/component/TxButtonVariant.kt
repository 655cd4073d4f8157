/*
 * Selects the colors, minimum height and border that TxButton draws.
 */
package com.brinolix.client.core.designsystem.component

enum class TxButtonVariant { PRIMARY, TONAL, OUTLINE, TEXT, DESTRUCTIVE, SUCCESS }
