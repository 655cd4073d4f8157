/*
 * The building blocks every fund screen shares: the page frame with its top bar, snackbar host and
 * optional bottom bar; cards, section headers and summary rows; the loading and error panes; the
 * verification gate; the amount and dynamic form inputs with their file attachments; the quote,
 * reference, status-note and tracker blocks; and the payment-method and transaction rows. They hold
 * no state of their own beyond what Compose needs to draw them; every value and callback comes from
 * the calling screen.
 */
package com.brinolix.client.feature.fund.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.WarningAmber
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import com.brinolix.client.core.designsystem.component.InstrumentLogo
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.component.TxTopBar
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.FormFieldDto
import com.brinolix.client.core.model.FormFieldType
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.core.model.PaymentMethodDto
import com.brinolix.client.core.model.StatusEventDto
import com.brinolix.client.core.model.TrackerStepDto
import com.brinolix.client.core.model.TrackerStepState
import com.brinolix.client.core.model.TransactionDto
import com.brinolix.client.feature.fund.R
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.data.UploadOutcome
import com.brinolix.client.feature.fund.domain.AmountQuote
import com.brinolix.client.feature.fund.domain.MethodTerms
import kotlinx.coroutines.launch

/**
 * Fund page frame: a top bar with [title], back and [actions], the content between the bars, an
 * optional [bottomBar] pinned under a divider, and a snackbar host for [snackbarHostState].
 */
@Composable
fun FundPage(
    title: String,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
    snackbarHostState: SnackbarHostState? = null,
    actions: @Composable RowScope.() -> Unit = {},
    bottomBar: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The palette is read once and shared by the page background and the bottom-bar divider, so
    // both follow the same theme.
    val colors = TxTheme.colors
    // A Box lets the snackbar float over the page instead of taking layout space.
    Box(modifier = modifier.fillMaxSize().background(colors.bg)) {
        // The column stacks the top bar, the weighted content and the optional bottom bar; the Box
        // holds only this column and the snackbar host.
        Column(modifier = Modifier.fillMaxSize()) {
            TxTopBar(title = title, onBack = onBack, actions = actions)
            // The content alone carries weight, so the bottom bar stays pinned to the bottom.
            Column(modifier = Modifier.weight(1f).fillMaxWidth()) { content() }
            // With no bottomBar, neither the divider nor the padded column is emitted, so the
            // content takes the whole height under the top bar. The slot gets a ColumnScope whose
            // children are spaced by s2, so a caller can stack several buttons in it.
            bottomBar?.let {
                HorizontalDivider(color = colors.stroke1)
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
                    verticalArrangement = Arrangement.spacedBy(TxSpace.s2),
                ) { it() }
            }
        }
        // Placed after the column inside the Box, so it draws on top of the page. Because it is
        // aligned to BottomCenter, a snackbar covers the bottom bar when there is one. With no
        // host state, no host is composed and snackbars have nowhere to appear.
        snackbarHostState?.let {
            SnackbarHost(hostState = it, modifier = Modifier.align(Alignment.BottomCenter))
        }
    }
}

/** A rounded surface card holding a column of content. */
@Composable
fun FundCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier comes before the clip, background and padding, so any padding the
    // caller passes acts as an outer margin. Only the inner s5 padding sits inside the rounded
    // surface1 background.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(TxRadius.l))
            .background(TxTheme.colors.surface1)
            .padding(TxSpace.s5),
        content = content,
    )
}

/** Centered spinner filling the space it is given. */
@Composable
fun LoadingPane(modifier: Modifier = Modifier) {
    // Only the width is filled. The height is the spinner plus s8 on each side, so a caller that
    // wants it centred in a taller area must pass a height or fillMaxSize in modifier.
    Box(
        modifier = modifier.fillMaxWidth().padding(TxSpace.s8),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(color = TxTheme.colors.primary)
    }
}

/** A failure described by [error], with a Retry button calling [onRetry]. */
@Composable
fun ErrorPane(
    error: FundsError,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) = ErrorPane(message = fundsErrorText(error), onRetry = onRetry, modifier = modifier)

/** A failure [message], with a Retry button calling [onRetry]. */
@Composable
fun ErrorPane(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both overloads end here: the FundsError overload only turns the error into text first. The
    // message sits above a tonal retry button, centred, with s4 between them.
    Column(
        modifier = modifier.fillMaxWidth().padding(TxSpace.gutter),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(TxSpace.s4),
    ) {
        Text(message, style = TxType.bodyM, color = TxTheme.colors.textSecondary)
        // onRetry is passed straight to the button, so what a retry reloads is decided entirely by
        // the calling screen.
        TxButton(
            text = stringResource(R.string.fund_retry),
            onClick = onRetry,
            variant = TxButtonVariant.TONAL,
        )
    }
}

/** A section title, with an optional text action at its end. */
@Composable
fun FundSectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    // The horizontal gutter padding matches the gutter used by PaymentMethodRow and
    // TransactionRow, so headers line up with the rows under them.
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted title takes all the remaining width, which pushes the action text to the
        // end. A long title wraps rather than crowding out the action.
        Text(title, style = TxType.titleS, color = TxTheme.colors.textPrimary, modifier = Modifier.weight(1f))
        // The action appears only when both the label and the callback are given. A label with no
        // callback shows nothing, so the header never shows an action that does nothing when
        // tapped.
        if (actionLabel != null && onAction != null) {
            Text(
                actionLabel,
                style = TxType.labelM,
                color = TxTheme.colors.primaryText,
                modifier = Modifier.clickable(role = Role.Button, onClick = onAction),
            )
        }
    }
}

/**
 * Explains why a money flow is blocked and offers one button per verification [steps] entry,
 * each handed to [onOpenStep].
 */
@Composable
fun VerificationGate(
    title: String,
    message: String,
    steps: List<NextStep>,
    onOpenStep: (NextStep) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = TxTheme.colors
    // The gate builds its own rounded container instead of using FundCard, because FundCard fixes
    // the background to surface1 and the gate needs the warningContainer tint.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(TxRadius.l))
            .background(colors.warningContainer)
            .padding(TxSpace.s5),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
    ) {
        Text(title, style = TxType.titleS, color = colors.textPrimary)
        Text(message, style = TxType.bodyS, color = colors.textSecondary)
        // Buttons follow the order of steps, each full width and each handing its own step to
        // onOpenStep. An empty list leaves only the title and message, with no way forward. A
        // repeated step gives repeated buttons with the same label and the same callback argument.
        steps.forEach { step ->
            TxButton(
                text = nextStepLabel(step),
                onClick = { onOpenStep(step) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/** A warning line on a tinted background. */
@Composable
fun WarningBanner(text: String, modifier: Modifier = Modifier) {
    val colors = TxTheme.colors
    // Modifier order matters here. The first padding is applied before the clip, so the gutter
    // stays untinted margin, while the second s4 padding lies inside the tinted rounded area.
    // Swapping them would tint the gutter as well.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3)
            .clip(RoundedCornerShape(TxRadius.m))
            .background(colors.warningContainer)
            .padding(TxSpace.s4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has a null contentDescription, so accessibility services read only the warning
        // text next to it.
        Icon(Icons.Rounded.WarningAmber, contentDescription = null, tint = colors.warning)
        Text(text, style = TxType.bodyS, color = colors.textPrimary, modifier = Modifier.padding(start = TxSpace.s3))
    }
}

/**
 * Amount input in [currency]. [helper] and [available] are shown under the field, and each
 * [quickFills] entry (label to amount) is a chip that puts its amount into the field.
 */
@Composable
fun AmountField(
    value: String,
    onValueChange: (String) -> Unit,
    currency: String,
    label: String,
    modifier: Modifier = Modifier,
    error: String? = null,
    helper: String? = null,
    available: String? = null,
    quickFills: List<Pair<String, String>> = emptyList(),
    enabled: Boolean = true,
) {
    val colors = TxTheme.colors
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(TxSpace.s2)) {
        // The currency is appended to the label only when it is non-empty: label "Amount" with
        // currency "USD" becomes "Amount (USD)", and with "" stays "Amount". This code does no
        // filtering of the typed text; the decimal keyboard is only an input hint, and any
        // validation message comes from the caller through error.
        TxTextField(
            value = value,
            onValueChange = onValueChange,
            label = if (currency.isEmpty()) label else "$label ($currency)",
            helper = helper,
            error = error,
            enabled = enabled,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        // The extra row is drawn only when there is an available-balance line or at least one
        // quick fill. With neither, the column holds just the text field.
        if (available != null || quickFills.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // When available is null, the empty weighted text still fills the free width, so
                // the quick-fill chips stay pushed to the end of the row.
                Text(available.orEmpty(), style = TxType.bodyS, color = colors.textSecondary, modifier = Modifier.weight(1f))
                // Each chip calls onValueChange with its amount and replaces the whole value
                // rather than appending to it. For example, a pair ("Max", "250.00") sets the
                // field to "250.00". When the field is disabled, the chips are disabled too,
                // through clickable's enabled flag.
                quickFills.forEach { (fillLabel, amount) ->
                    Text(
                        fillLabel,
                        style = TxType.labelM,
                        color = colors.primaryText,
                        modifier = Modifier
                            .clickable(enabled = enabled, role = Role.Button) { onValueChange(amount) }
                            .padding(start = TxSpace.s4),
                    )
                }
            }
        }
    }
}

/**
 * One server-described form field. Text-like types get a text field with a matching keyboard,
 * SELECT a dropdown of its options, and FILE an attach row that shows the [upload] progress and
 * calls [onPickFile].
 */
@Composable
fun DynamicFieldInput(
    field: FormFieldDto,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    error: String? = null,
    upload: UploadState? = null,
    onPickFile: () -> Unit = {},
    enabled: Boolean = true,
) {
    // Only optional fields are relabelled: a non-required field labelled "IBAN" becomes "IBAN"
    // followed by the fund_field_optional string in brackets. Required fields keep their label
    // unchanged.
    val label = if (field.required) field.label else "${field.label} (${stringResource(R.string.fund_field_optional)})"
    // FILE and SELECT get their own private inputs. Every other type, including any not named in
    // the inner when, falls through to a plain text field.
    when (field.type) {
        // The FILE branch is not given value or onValueChange. It shows only the upload state and
        // calls onPickFile, so this input never writes a form value itself.
        FormFieldType.FILE -> FileFieldInput(label, upload, error, onPickFile, enabled, modifier)
        FormFieldType.SELECT -> SelectFieldInput(field, label, value, onValueChange, error, enabled, modifier)
        else -> TxTextField(
            value = value,
            onValueChange = onValueChange,
            label = label,
            modifier = modifier,
            error = error,
            enabled = enabled,
            keyboardOptions = KeyboardOptions(
                keyboardType = when (field.type) {
                    // Only NUMBER, EMAIL and PHONE change the keyboard; the keyboard type is an
                    // input hint and does not restrict the characters that reach onValueChange.
                    FormFieldType.NUMBER -> KeyboardType.Number
                    FormFieldType.EMAIL -> KeyboardType.Email
                    FormFieldType.PHONE -> KeyboardType.Phone
                    else -> KeyboardType.Text
                },
            ),
        )
    }
}

/** A SELECT field: the chosen option's label, opening a menu of the field's options. */
@Composable
private fun SelectFieldInput(
    field: FormFieldDto,
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    error: String?,
    enabled: Boolean,
    modifier: Modifier,
) {
    val colors = TxTheme.colors
    // The menu's open flag is local, remembered state. It starts closed, a tap on the row opens
    // it, and both a dismiss and a choice close it.
    var expanded by remember { mutableStateOf(false) }
    // A field with null options is treated as having none: the menu then opens with no items and
    // the row shows a blank value.
    val options = field.options.orEmpty()
    Column(modifier = modifier.fillMaxWidth()) {
        Text(label, style = TxType.labelM, color = colors.textSecondary)
        // The Box anchors the DropdownMenu to the clickable row, so the menu opens from that row.
        Box {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(TxRadius.m))
                    .background(colors.surface2)
                    .clickable(enabled = enabled, role = Role.DropdownList) { expanded = true }
                    .padding(horizontal = TxSpace.s4, vertical = TxSpace.s4),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The label shown is that of the first option whose value equals value. A value
                // that matches no option, such as an empty one before any choice, shows blank
                // text. If several options share a value, the first one's label wins.
                Text(
                    options.firstOrNull { it.value == value }?.label.orEmpty(),
                    style = TxType.bodyL,
                    color = colors.textPrimary,
                    modifier = Modifier.weight(1f),
                )
                ArrowDropDownIcon()
            }
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                // Each choice first closes the menu, then reports the option's value, not its
                // label, to onValueChange. The row updates only once the caller passes the new
                // value back in.
                options.forEach { option ->
                    DropdownMenuItem(
                        text = { Text(option.label) },
                        onClick = {
                            expanded = false
                            onValueChange(option.value)
                        },
                    )
                }
            }
        }
        // The error line is added under the row only when error is non-null, so the field's height
        // grows when it appears.
        error?.let { Text(it, style = TxType.bodyS, color = colors.danger) }
    }
}

/** A FILE field: the picked file's name or progress, an attach/replace button and any problem. */
@Composable
private fun FileFieldInput(
    label: String,
    upload: UploadState?,
    error: String?,
    onPickFile: () -> Unit,
    enabled: Boolean,
    modifier: Modifier,
) {
    val colors = TxTheme.colors
    // Resources are read during composition because the upload failure's problem text is built
    // from them below, outside any stringResource call.
    val resources = LocalResources.current
    // A null upload, or one with no file name yet, means nothing has been picked. That state
    // drives the placeholder text and the button's label.
    val fileName = upload?.fileName
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(TxRadius.m))
            .background(colors.surface2)
            .padding(TxSpace.s4),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s2),
    ) {
        Text(label, style = TxType.labelM, color = colors.textSecondary)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                fileName ?: stringResource(R.string.fund_file_none),
                style = TxType.bodyM,
                color = if (fileName == null) colors.textTertiary else colors.textPrimary,
                modifier = Modifier.weight(1f),
            )
            // While an upload is running, a small spinner takes the button's place, so no new pick
            // can start mid-upload. A null upload counts as not uploading.
            if (upload?.uploading == true) {
                CircularProgressIndicator(modifier = Modifier.size(TxSize.iconInline), strokeWidth = TxSpace.s1)
            } else {
                // The button reads attach until a file name is known, and replace after that. The
                // enabled flag reaches only this button; the rest of the block always looks the
                // same.
                TxButton(
                    text = stringResource(if (fileName == null) R.string.fund_file_attach else R.string.fund_file_replace),
                    onClick = onPickFile,
                    variant = TxButtonVariant.TEXT,
                    enabled = enabled,
                )
            }
        }
        // The file rules line is always shown, whatever the upload state.
        Text(stringResource(R.string.fund_file_rules), style = TxType.bodyS, color = colors.textTertiary)
        (upload?.failure?.problem(resources) ?: error)?.let {
            // The upload's own failure text takes precedence over the form error, so at most one
            // problem line appears. When there is neither, nothing is drawn.
            Text(it, style = TxType.bodyS, color = colors.danger)
        }
    }
}

/** The fee and the net amount of [quote] in [currency]; nothing while there is no quote. */
@Composable
fun QuoteSummary(
    quote: AmountQuote?,
    currency: String,
    receiveLabel: String,
    modifier: Modifier = Modifier,
) {
    // A null quote returns before anything is emitted, so the summary takes no space at all
    // instead of showing empty figures.
    quote ?: return
    FundCard(modifier = modifier) {
        // The estimated fee comes first, then the net amount under the caller's receiveLabel in
        // the emphasized style, both formatted in the same currency.
        SummaryRow(stringResource(R.string.fund_fee_estimated), FundFormat.money(quote.fee, currency))
        SummaryRow(
            receiveLabel,
            FundFormat.money(quote.net, currency),
            modifier = Modifier.padding(top = TxSpace.s3),
            emphasized = true,
        )
    }
}

/** A label on the left and its value on the right; [emphasized] sets the value in bold figures. */
@Composable
fun SummaryRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    emphasized: Boolean = false,
) {
    // The weighted label takes the spare width and wraps if it is long, while the value keeps its
    // natural width at the right edge.
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = TxType.bodyM, color = TxTheme.colors.textSecondary, modifier = Modifier.weight(1f))
        // The emphasized flag switches only the value's style, from bodyM to numM; the label and
        // the colours stay the same.
        Text(
            value,
            style = if (emphasized) TxType.numM else TxType.bodyM,
            color = TxTheme.colors.textPrimary,
        )
    }
}

/** A labelled reference with a copy button; [onCopied] runs once the clipboard holds it. */
@Composable
fun ReferenceRow(
    label: String,
    reference: String,
    onCopied: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The clipboard and a composition-bound coroutine scope are captured here because the copy
    // runs inside a launched coroutine. That coroutine is cancelled if this row leaves the
    // composition.
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, style = TxType.labelS, color = TxTheme.colors.textTertiary)
            Text(reference, style = TxType.monoS, color = TxTheme.colors.textPrimary)
        }
        IconButton(
            onClick = {
                scope.launch {
                    // onCopied runs after copyReference returns, in the same coroutine, so a
                    // confirmation shown by the caller comes after the copy. If the copy throws,
                    // onCopied is not reached. The label is passed along with the reference text.
                    copyReference(clipboard, label, reference)
                    onCopied()
                }
            },
        ) {
            // The icon-only button gets its accessible name from this content description.
            Icon(
                Icons.Rounded.ContentCopy,
                contentDescription = stringResource(R.string.fund_copy_reference),
                tint = TxTheme.colors.textSecondary,
            )
        }
    }
}

/** The status events of [timeline] that carry a note; nothing when none does. */
@Composable
fun StatusNotes(timeline: List<StatusEventDto>, modifier: Modifier = Modifier) {
    // Events whose note is null, empty or only whitespace are dropped; the ones that remain keep
    // their order in the timeline.
    val notes = timeline.filter { !it.note.isNullOrBlank() }
    // With no notes, the function returns before the card, so no empty "notes" section appears.
    if (notes.isEmpty()) return
    FundCard(modifier = modifier) {
        Text(stringResource(R.string.fund_notes_title), style = TxType.titleS, color = TxTheme.colors.textPrimary)
        notes.forEach { event ->
            Text(
                FundFormat.dateTime(event.at),
                style = TxType.labelS,
                color = TxTheme.colors.textTertiary,
                modifier = Modifier.padding(top = TxSpace.s3),
            )
            // orEmpty only satisfies the nullable type, since the filter above already guarantees
            // a non-blank note.
            Text(event.note.orEmpty(), style = TxType.bodyM, color = TxTheme.colors.textPrimary)
        }
    }
}

/**
 * The tracker [steps] as a vertical list of dots and labels, followed, while not [finished], by
 * the expected completion from [slaDueAt], or a warning once [now] is past it.
 */
@Composable
fun TrackerTimeline(
    steps: List<TrackerStepDto>,
    slaDueAt: String?,
    finished: Boolean,
    now: Long,
    modifier: Modifier = Modifier,
) {
    val colors = TxTheme.colors
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(TxSpace.s3)) {
        // The dot colour's when lists all four TrackerStepState values with no else, so a new
        // state would have to be given a colour here before this code compiles.
        steps.forEach { step ->
            val dot = when (step.state) {
                TrackerStepState.DONE -> colors.success
                TrackerStepState.CURRENT -> colors.primary
                TrackerStepState.UPCOMING -> colors.stroke2
                TrackerStepState.FAILED -> colors.danger
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(TxSpace.s3).clip(CircleShape).background(dot))
                // The current step stands out in titleS, and upcoming steps are dimmed to the
                // tertiary colour. Done and failed steps differ only in their dot colour.
                Text(
                    step.label,
                    style = if (step.state == TrackerStepState.CURRENT) TxType.titleS else TxType.bodyM,
                    color = if (step.state == TrackerStepState.UPCOMING) colors.textTertiary else colors.textPrimary,
                    modifier = Modifier.weight(1f).padding(start = TxSpace.s4),
                )
                // A step's timestamp is shown only when its at is present; pending steps usually
                // have none.
                step.at?.let { Text(FundFormat.dateTime(it), style = TxType.labelS, color = colors.textTertiary) }
            }
        }
        // When epochMs yields null, no SLA line is drawn. Otherwise due is compared with now in
        // milliseconds below.
        val due = FundFormat.epochMs(slaDueAt)
        // A finished tracker never shows an SLA line, even if it finished after the due time.
        if (!finished && due != null) {
            Text(
                if (now > due) {
                    stringResource(R.string.fund_sla_breached)
                } else {
                    stringResource(R.string.fund_sla_expected_by, FundFormat.dueTime(slaDueAt))
                },
                style = TxType.bodyS,
                color = if (now > due) colors.warning else colors.textSecondary,
            )
        }
    }
}

/**
 * One payment method: logo, name, limits in [currency], fee and processing time, with a
 * "recommended" chip; tapping it calls [onClick].
 */
@Composable
fun PaymentMethodRow(
    method: PaymentMethodDto,
    currency: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = TxTheme.colors
    // Terms may be null. The limits line is then omitted and the fee line shows only the
    // processing time.
    val terms = MethodTerms.of(method)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The logo is drawn at the icon size plus s5, with the method name passed as its symbol.
        InstrumentLogo(symbol = method.name, logoUrl = method.logoUrl, size = TxSize.icon + TxSpace.s5)
        Column(modifier = Modifier.weight(1f).padding(horizontal = TxSpace.s4)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(method.name, style = TxType.titleS, color = colors.textPrimary)
                if (method.recommended) {
                    StatusChip(
                        text = stringResource(R.string.fund_method_recommended),
                        tone = StatusTone.SUCCESS,
                        modifier = Modifier.padding(start = TxSpace.s3),
                    )
                }
            }
            // The limits line uses the terms' min and max, each through FundFormat.limit, with the
            // currency passed as its own argument.
            terms?.let {
                Text(
                    stringResource(R.string.fund_amount_limits, FundFormat.limit(it.min), FundFormat.limit(it.max), currency),
                    style = TxType.bodyS,
                    color = colors.textSecondary,
                )
            }
            // There are three cases: with no terms, only the processing time; with free terms, the
            // no-fee text then a dot then the time; otherwise the fee label, the methodFee text
            // and the time. For example, a 1.5 percent plus fixed fee lists both parts joined by "
            // + ", while a zero fixed part leaves only the percent.
            Text(
                when {
                    terms == null -> method.processingTime
                    terms.isFree -> "${stringResource(R.string.fund_method_no_fee)} · ${method.processingTime}"
                    else -> "${stringResource(R.string.fund_method_fee)} ${methodFee(terms, currency)} · ${method.processingTime}"
                },
                style = TxType.bodyS,
                color = colors.textTertiary,
            )
        }
        // The trailing arrow is decorative, with no description, and auto-mirrored so it points
        // the right way in right-to-left layouts.
        Icon(
            Icons.AutoMirrored.Rounded.KeyboardArrowRight,
            contentDescription = null,
            tint = colors.textTertiary,
        )
    }
}

/** A method's fee as "percent + fixed", leaving out whichever part is zero. */
private fun methodFee(terms: MethodTerms, currency: String): String =
    listOfNotNull(
        terms.feePercent.takeIf { it.signum() != 0 }?.let(FundFormat::percent),
        terms.feeFixed.takeIf { it.signum() != 0 }?.let { FundFormat.money(it, currency) },
    ).joinToString(" + ")

/** One ledger entry: type and date on the left, signed amount and status on the right. */
@Composable
fun TransactionRow(
    item: TransactionDto,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = TxTheme.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The type label and the creation time share the weighted left column, so a long type
        // label wraps without pushing the amount off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(transactionTypeLabel(item.type), style = TxType.titleS, color = colors.textPrimary)
            Text(FundFormat.dateTime(item.createdAt), style = TxType.bodyS, color = colors.textTertiary)
        }
        Column(horizontalAlignment = Alignment.End) {
            // The sign comes from item.direction and not from the amount's own sign; that is why
            // the direction is passed to signedMoney with the amount and currency.
            Text(
                FundFormat.signedMoney(item.amount, item.currency, item.direction),
                style = TxType.numS,
                color = colors.textPrimary,
            )
            // The status is shown as text from transactionStatusLabel, under the amount and
            // aligned to the end.
            Text(transactionStatusLabel(item.status), style = TxType.labelS, color = colors.textSecondary)
        }
    }
}

/** Applies an upload [outcome]: a success names the file, anything else is kept as the failure. */
fun UploadState.after(outcome: UploadOutcome): UploadState = when (outcome) {
    is UploadOutcome.Uploaded -> copy(uploading = false, fileName = outcome.file.fileName, failure = null)
    else -> copy(uploading = false, failure = outcome)
}
