/*
 * Renders glossary entry points and the bottom sheet they open, with every title and definition
 * resolved from string resources the caller supplies. Each entry point keeps its own saveable
 * state and composes GlossarySheet only while that state is set. For the info button the state is
 * an open flag; for the chips it is the chosen term. The sheet's onDismiss resets that state,
 * which removes the sheet from composition. GlossarySheet moves a focus term to the front and
 * colors its heading differently.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.R
import com.brinolix.client.core.designsystem.theme.TxColors
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/**
 * Glossary components over one [GlossarySheet]:
 *   - [GlossaryInfoButton] — a compact ⓘ that opens the full glossary; an
 *     optional [focus] term is shown emphasized and first.
 *   - [GlossaryChips] — an inline block with tappable term chips; each chip
 *     opens the sheet focused on its own term.
 *
 * The component only *renders*: definitions come as [GlossaryTerm] resources
 * from the caller.
 *
 * a11y: the ⓘ's content description names the focused term via
 * `R.string.glossary_open_term`, or the glossary via `R.string.glossary_open`;
 * each chip is a `Role.Button` labeled via `R.string.glossary_open_term`, so
 * icon, chip and announcement share one vocabulary.
 */

/** The height reserved for a tappable glossary term chip. */
private val GLOSSARY_CHIP_HEIGHT = 32.dp

/**
 * A glossary ⓘ button: opens the full glossary in a bottom sheet. [focus]
 * pre-focuses (emphasizes + leads) a single term. The button keeps its own
 * open/dismiss state, so the caller never declares or passes a dismiss lambda.
 */
@Composable
fun GlossaryInfoButton(
    terms: List<GlossaryTerm>,
    modifier: Modifier = Modifier,
    focus: GlossaryTerm? = null,
) {
    // Starts closed, and rememberSaveable keeps an open sheet open across a configuration change
    // such as rotation.
    var open by rememberSaveable { mutableStateOf(false) }
    // Name the focused term in the content description, so each ⓘ gets a
    // distinct announcement for a screen-reader user.
    val openLabel =
        if (focus == null) {
            stringResource(R.string.glossary_open)
        } else {
            // The focused term's title is resolved first, then passed as the format argument of
            // glossary_open_term.
            stringResource(R.string.glossary_open_term, stringResource(focus.title))
        }
    // A tap only sets the flag; the sheet appears below on the next recomposition.
    IconButton(
        onClick = { open = true },
        modifier = modifier,
    ) {
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = openLabel,
            modifier = Modifier.size(TxSize.iconInChip),
            tint = TxTheme.colors.textTertiary,
        )
    }
    // Dismissing the sheet or pressing its confirm action clears the flag, so the sheet leaves
    // composition until the next tap.
    if (open) {
        GlossarySheet(terms = terms, onDismiss = { open = false }, focus = focus)
    }
}

/**
 * An inline glossary block: a title label with an ⓘ, then one tappable chip
 * per [terms] entry. Tapping a chip opens the bottom sheet with that term
 * focused.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun GlossaryChips(
    terms: List<GlossaryTerm>,
    modifier: Modifier = Modifier,
) {
    // `rememberSaveable`: the picked term survives a configuration change, so
    // the sheet reopens with the same selection.
    var focus by rememberSaveable { mutableStateOf<GlossaryTerm?>(null) }
    // The theme colors are read once here and shared by the header, every chip and the sheet call
    // below.
    val colors = TxTheme.colors
    Column(modifier = modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative, so its description is null and only the title text is
            // announced.
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = null,
                modifier = Modifier.size(TxSize.iconInline),
                tint = colors.textTertiary,
            )
            Text(
                text = stringResource(R.string.glossary_chips_title),
                style = TxType.labelS,
                color = colors.textTertiary,
                modifier = Modifier.padding(start = TxSpace.s2),
            )
        }
        // Chips wrap onto new rows with the same s2 gap both ways, so a long term list grows
        // downward instead of overflowing sideways.
        FlowRow(
            modifier = Modifier.padding(top = TxSpace.s3),
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
            verticalArrangement = Arrangement.spacedBy(TxSpace.s2),
        ) {
            // Chips follow the list order, and a term listed twice yields two chips.
            terms.forEach { term ->
                val label = stringResource(term.title)
                val shape = RoundedCornerShape(TxRadius.pill)
                // Name the chip's click action per term, so a chip announcing
                // only its word still reads as an action. The Button role keeps
                // every chip a named, self-describing target.
                val openTermLabel = stringResource(R.string.glossary_open_term, label)
                // Modifier order matters here: clip comes before border and clickable so the
                // ripple and outline follow the pill shape, and padding comes after clickable so
                // the padded area is tappable too.
                Box(
                    modifier =
                        Modifier
                            .height(GLOSSARY_CHIP_HEIGHT)
                            .clip(shape)
                            .border(BorderStroke(1.dp, colors.stroke2), shape)
                            .clickable(
                                onClickLabel = openTermLabel,
                                role = Role.Button,
                            ) { focus = term }
                            .padding(horizontal = TxSpace.s4),
                    contentAlignment = Alignment.Center,
                ) {
                    // A single line keeps the label inside the fixed chip height; text beyond that
                    // line is not shown.
                    Text(
                        text = label,
                        style = TxType.labelM,
                        color = colors.primaryText,
                        maxLines = 1,
                    )
                }
            }
        }
    }
    // A non-null focus both opens the sheet and picks its leading term; onDismiss sets focus back
    // to null, which closes it.
    focus?.let { current ->
        GlossarySheet(terms = terms, onDismiss = { focus = null }, focus = current)
    }
}

/**
 * The glossary [TxBottomSheet]: a title header and a definition block per
 * term. When [focus] is one of [terms], that term is rendered first and
 * emphasized (carries the primary text color) so a tapped word leads the
 * sheet. The definition list scrolls within the sheet, and the confirm action
 * closes it.
 */
@Composable
fun GlossarySheet(
    terms: List<GlossaryTerm>,
    onDismiss: () -> Unit,
    focus: GlossaryTerm? = null,
) {
    // Example: terms [A, B, C] with focus B give [B, A, C]. Terms minus focus removes only the
    // first match, so [A, B, C, B] gives [B, A, C, B]. A focus absent from terms leaves the order
    // unchanged.
    val ordered = if (focus != null && terms.contains(focus)) listOf(focus) + (terms - focus) else terms
    val colors = TxTheme.colors
    // Confirm and dismiss both call onDismiss, so the caller gets one close signal whichever way
    // the sheet is closed.
    TxBottomSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.glossary_title),
        primaryLabel = stringResource(R.string.glossary_close),
        onPrimary = onDismiss,
    ) {
        // Scroll the definitions, not the confirm action: a bounded, scrolling
        // definition list keeps every term and the confirm button reachable
        // under heavy font scaling.
        Column(
            modifier =
                Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(TxSpace.s5),
        ) {
            // The loop uses the reordered list, so the focus term is drawn first when it is
            // present.
            ordered.forEach { term ->
                Column {
                    val s = stringResource(term.title)
                    // The color test uses GlossaryTerm equality, so every entry equal to focus
                    // gets the emphasized color, including a second copy. The heading semantics
                    // let screen-reader users move from term to term.
                    Text(
                        text = s,
                        style = TxType.titleS,
                        color = if (term == focus) colors.primaryText else colors.textPrimary,
                        modifier = Modifier.semantics { heading() },
                    )
                    // The definition text comes from the term's body resource, drawn below its
                    // title with s1 top padding.
                    Text(
                        text = stringResource(term.body),
                        style = TxType.bodyM,
                        color = colors.textSecondary,
                        modifier = Modifier.padding(top = TxSpace.s1),
                    )
                }
            }
        }
    }
}
