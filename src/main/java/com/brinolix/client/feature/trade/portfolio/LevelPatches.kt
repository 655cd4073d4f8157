/*
 * Converts an existing take-profit or stop-loss level into editable input, and edited input back
 * into a patch that is sent only on change. Parsing is done with `toDecimalOrNull` and formatting
 * with `toPriceString` at the symbol's digits.
 */
package com.brinolix.client.feature.trade.portfolio

import com.brinolix.client.core.model.Patch
import com.brinolix.client.feature.trade.domain.LevelInput
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.domain.toPriceString

/**
 * A TP/SL [LevelInput] for an existing [level]: enabled with the level formatted at [digits], or the
 * default input when [level] is absent or unparseable.
 */
internal fun levelInputOf(level: String?, digits: Int): LevelInput {
    // An unparseable stored level is treated like no level, so the input starts disabled.
    val value = level?.toDecimalOrNull()
    return if (value != null) {
        LevelInput(enabled = true, text = value.toPriceString(digits))
    } else {
        LevelInput()
    }
}

/**
 * The patch for one protective level: disabling a set level removes it ([Patch.Set]`(null)`), an
 * enabled level is set only when it differs from [original] ([Patch.Set]`(formatted)`), and otherwise
 * nothing is sent ([Patch.Keep]). An unparseable enabled [LevelInput.text] is [Patch.Keep]. Formatted
 * at [digits] so the sent value matches the symbol's price precision.
 */
internal fun levelPatch(original: String?, input: LevelInput, digits: Int): Patch<String?> {
    val originalValue = original?.toDecimalOrNull()
    if (!input.enabled) {
        // Disabling a level that was never set sends nothing; disabling one that was set clears
        // it.
        return if (originalValue == null) Patch.Keep else Patch.Set(null)
    }
    // Invalid entered text leaves the stored level untouched rather than sending a removal.
    val entered = input.text.toDecimalOrNull() ?: return Patch.Keep
    // Compared numerically, so an original of 1.1 and an entry of 1.10 count as unchanged and
    // yield Keep.
    return if (originalValue != null && originalValue.compareTo(entered) == 0) {
        Patch.Keep
    } else {
        // Example: an entry of 1.2 with 5 digits is sent as the value that `toPriceString(5)`
        // produces.
        Patch.Set(entered.toPriceString(digits))
    }
}

/** Whether the patch would send something ([Patch.Set]). */
internal val Patch<*>.changes: Boolean get() = this is Patch.Set
