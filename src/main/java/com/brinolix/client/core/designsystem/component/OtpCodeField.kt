/*
 * Presents a one-time code as a row of fixed-size cells, while the real editing happens in one
 * text field laid invisibly over them. The caller's code string comes in. Each keystroke, paste or
 * autofill passes through onValueChange, where it is cut down to at most length digits and handed
 * back through onCodeChange. The cells are then redrawn from the new code. Focus state tracked
 * here picks which cell gets the highlighted border, and completion is reported either as the code
 * fills up or when Done is pressed on a full code.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.R
import com.brinolix.client.core.designsystem.secure.SecureScreen
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/** Default number of digit cells. */
private const val DEFAULT_LENGTH = 6

/**
 * Upper bound on a cell's width. Cells share the row by weight without filling it, so they sit at
 * this width when there is room.
 */
private val BOX_WIDTH = 48.dp

/**
 * Lower bound a cell can shrink to on narrow rows.
 */
private val BOX_MIN_WIDTH = 36.dp

/**
 * Fixed cell height, which also sets the row height that the hidden field's host box matches.
 */
private val BOX_HEIGHT = 56.dp

/**
 * A one-time-code entry field — the design-system `OtpCodeField`.
 *
 * Renders [length] discrete cells backed by a single hidden [BasicTextField]. Only digit characters are
 * kept from the incoming input, so paste/autofill that carry separators or letters are sanitised. Whenever
 * a sanitised change reaches [length] digits, [onComplete] fires with the full code so a caller can
 * auto-submit without an extra tap.
 *
 * The field enables `SecureScreen` while it is shown. Autofill hints use `ContentType.SmsOtpCode` so
 * platform SMS autofill can populate the field.
 *
 * Stateless: the caller owns [code]; a non-null [error] is shown below the cells in the danger colour and
 * gives every cell a danger border.
 *
 * @param code the currently-entered digits.
 * @param onCodeChange called for every sanitised change.
 * @param length number of digit cells; defaults to [DEFAULT_LENGTH].
 * @param error non-null to render the error state.
 * @param enabled when false all input is ignored.
 * @param autoFocus request focus when composed while enabled.
 * @param onComplete called with the full code when it reaches [length] digits or the IME action is pressed on a full code.
 */
@Composable
fun OtpCodeField(
    code: String,
    onCodeChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    length: Int = DEFAULT_LENGTH,
    error: String? = null,
    enabled: Boolean = true,
    autoFocus: Boolean = true,
    onComplete: (String) -> Unit = {},
) {
    // Read during composition so the border and text colours below follow the current theme.
    val colors = TxTheme.colors
    // Remembered so the same requester stays attached to the text field across recompositions,
    // which the auto-focus effect relies on.
    val focusRequester = remember { FocusRequester() }
    // Set from onFocusChanged on the text field. While it is false no cell counts as active, so
    // losing focus removes the highlighted border.
    var focused by remember { mutableStateOf(false) }
    // Resolved here because stringResource is composable and cannot be called inside the
    // non-composable semantics lambda below.
    val contentDescription = stringResource(R.string.tx_otp_field_label)

    // This field is where the one-time code is typed — protect it from screen capture.
    SecureScreen()

    // Keyed on both flags, so the effect restarts whenever either changes. For example, a field
    // going from disabled back to enabled with autoFocus true asks for focus again.
    LaunchedEffect(autoFocus, enabled) {
        if (autoFocus && enabled) focusRequester.requestFocus()
    }

    Column(modifier = modifier.fillMaxWidth()) {
        // The field's own text and cursor are drawn transparent, so the only visible digits are
        // the ones the cells render from code.
        BasicTextField(
            value = code,
            onValueChange = { raw ->
                val sanitised = raw.filter { it.isDigit() }.take(length)
                if (sanitised != code) {
                    // Runs only when the cleaned value differs from code, so input that reduces to
                    // the current value, such as a typed letter, produces no callback. Example:
                    // pasting "12-34 56 78" with length 6 filters to "12345678", and take keeps
                    // "123456".
                    onCodeChange(sanitised)
                    // Passes sanitised rather than code, because code still holds the previous
                    // value until the caller recomposes. Because of the inequality check above, a
                    // full code that comes in unchanged does not fire here; the Done action covers
                    // that case.
                    if (sanitised.length == length) onComplete(sanitised)
                }
            },
            enabled = enabled,
            singleLine = true,
            textStyle = TxType.numL.copy(color = Color.Transparent),
            cursorBrush = SolidColor(Color.Transparent),
            keyboardOptions =
                KeyboardOptions(
                    keyboardType = KeyboardType.NumberPassword,
                    imeAction = ImeAction.Done,
                ),
            keyboardActions =
                KeyboardActions(
                    onDone = { if (code.length == length) onComplete(code) },
                ),
            modifier =
                Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .onFocusChanged { focused = it.isFocused }
                    // Autofill hint so the platform can populate this as an SMS OTP code.
                    .semantics {
                        contentType = ContentType.SmsOtpCode
                        // The explicit receiver is needed because the local val of the same name
                        // would otherwise shadow the semantics property.
                        this.contentDescription = contentDescription
                    },
            decorationBox = { innerTextField ->
                Box(contentAlignment = Alignment.Center) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3, Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Cells are drawn from code by position, and getOrNull leaves every cell
                        // past the last entered digit empty.
                        repeat(length) { index ->
                            val digit = code.getOrNull(index)
                            // The active cell is the next one to fill, capped at the last cell.
                            // With length 6, code "123" highlights index 3, an empty code
                            // highlights index 0, and a full "123456" keeps index 5 highlighted.
                            val isActive = focused && index == code.length.coerceAtMost(length - 1)
                            val borderColor =
                                when {
                                    // An error overrides the focus colour, but an active cell
                                    // still gets the 2dp width below, so it stays distinguishable
                                    // in the error state.
                                    error != null -> colors.danger
                                    isActive -> colors.focus
                                    else -> colors.stroke2
                                }
                            Box(
                                contentAlignment = Alignment.Center,
                                modifier =
                                    Modifier
                                        .weight(1f, fill = false)
                                        .widthIn(min = BOX_MIN_WIDTH, max = BOX_WIDTH)
                                        .height(BOX_HEIGHT)
                                        .clip(RoundedCornerShape(TxRadius.s))
                                        .background(colors.surface2)
                                        .border(
                                            BorderStroke(if (isActive) 2.dp else 1.dp, borderColor),
                                            RoundedCornerShape(TxRadius.s),
                                        ),
                            ) {
                                // Shows the digit in the same numeric style the hidden field uses,
                                // greyed out when the field is disabled.
                                Text(
                                    text = digit?.toString().orEmpty(),
                                    style = TxType.numL,
                                    color = if (enabled) colors.textPrimary else colors.textDisabled,
                                )
                            }
                        }
                    }
                    // Invisible host for the real text field, sized to the cell row.
                    Box(
                        modifier = Modifier.matchParentSize().alpha(0f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Zero alpha hides the real field's rendering while it stays laid out
                        // across the cell row, leaving the cells as the only visible part of the
                        // input.
                        innerTextField()
                    }
                }
            },
        )
        // The message sits in the Column below the whole text field, so it does not change the
        // cell row's height.
        if (error != null) {
            Text(
                text = error,
                style = TxType.bodyS,
                color = colors.danger,
                modifier = Modifier.padding(top = TxSpace.s3),
            )
        }
    }
}
