package com.brinolix.client.feature.trade.tab

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

/** An action offered for a quote row. */
internal class RowAction(@StringRes val labelRes: Int, val icon: ImageVector, val onClick: () -> Unit)
