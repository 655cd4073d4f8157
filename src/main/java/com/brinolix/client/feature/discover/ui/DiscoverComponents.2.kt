/*
 * Builds reusable Compose pieces for the discover screen: a section header with an optional "View
 * all" action, and a horizontally scrolling strip of category chips. Both are stateless. Callers
 * pass in the selected category and the callbacks. The chip strip reports the tapped category
 * through onSelect, and the highlight only moves once the host passes that value back as selected.
 * Each entry of ContentTaxonomy.categories becomes one private CategoryChip, labelled from string
 * resources. Sizes, spacing and colours come from the design-system tokens.
 */
package com.brinolix.client.feature.discover.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import com.brinolix.client.core.designsystem.theme.TxDimens
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.feature.discover.R
import com.brinolix.client.feature.discover.domain.ContentTaxonomy

/** A section header: title on the start, an optional "View all" affordance on the end. */
@Composable
fun SectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    onViewAll: (() -> Unit)? = null,
) {
    // The minimum height keeps the whole header at touch-target size even with a short title. The
    // end padding is smaller than the start padding because the "View all" row adds its own
    // horizontal padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.minTouchTarget)
            .padding(start = TxSpace.gutter, end = TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the title all the width the action does not use, which pushes the action
        // to the end edge.
        Text(
            text = title,
            style = TxType.titleL,
            color = TxTheme.colors.textPrimary,
            modifier = Modifier.weight(1f),
        )
        // With no callback, no action is drawn and the title fills the row.
        if (onViewAll != null) {
            // Clip comes before clickable so the ripple stays inside the rounded shape. Padding
            // comes after clickable so the padded area also takes taps.
            Row(
                modifier = Modifier
                    .heightIn(min = TxSize.minTouchTarget)
                    .clip(RoundedCornerShape(TxRadius.s))
                    .clickable(role = Role.Button, onClick = onViewAll)
                    .padding(horizontal = TxSpace.s3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.discover_view_all),
                    style = TxType.labelM,
                    color = TxTheme.colors.primaryText,
                )
                // The arrow is decorative because the text beside it already labels the button.
                // The auto-mirrored icon flips in right-to-left layouts.
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                    contentDescription = null,
                    tint = TxTheme.colors.primaryText,
                )
            }
        }
    }
}

/** The asset-type tab strip: one chip per entry of [ContentTaxonomy.categories], where null means "All". The host owns [selected]. */
@Composable
fun CategoryChips(
    selected: InstrumentCategory?,
    onSelect: (InstrumentCategory?) -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = TxSpace.gutter),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
    ) {
        // Keys must be unique in a LazyRow, so categories must not repeat. The null entry gets the
        // fixed key "ALL", and the others use their enum name.
        items(ContentTaxonomy.categories, key = { it?.name ?: "ALL" }) { category ->
            CategoryChip(
                label = if (category == null) {
                    // A null entry is the "All" chip, and it is highlighted when selected is null,
                    // since null == null.
                    stringResource(R.string.discover_chip_all)
                } else {
                    // For example, an enum named CRYPTO gets displayName "Crypto", which is then
                    // formatted into the chip string resource.
                    stringResource(R.string.discover_category_chip, category.displayName)
                },
                selected = selected == category,
                onClick = { onSelect(category) },
            )
        }
    }
}

/**
 * Draws one chip. The selected state switches its fill, border and text colour, and the tab role
 * is announced to accessibility services.
 */
@Composable
private fun CategoryChip(label: String, selected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(TxRadius.s)
    // Selected chips use the tint fill with no border. Unselected chips use the input fill with a
    // hairline border drawn in the same shape, so the border follows the rounded corners. Passing
    // a bare Modifier to then adds nothing.
    Box(
        modifier = Modifier
            .heightIn(min = TxSize.minTouchTarget)
            .clip(shape)
            .background(if (selected) TxTheme.colors.primaryTint else TxTheme.colors.inputFill)
            .then(
                if (selected) Modifier
                else Modifier.border(TxDimens.hairline, TxTheme.colors.hairlineStrong, shape),
            )
            .clickable(role = Role.Tab, onClick = onClick)
            .padding(horizontal = TxSpace.s4),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            style = TxType.labelL,
            color = if (selected) TxTheme.colors.primaryText else TxTheme.colors.textSecondary,
        )
    }
}

/** Display label for an asset-type category. */
private val InstrumentCategory.displayName: String
    get() = name.lowercase().replaceFirstChar { it.uppercase() }
