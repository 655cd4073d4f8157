/*
 * Turns the entries from ShortcutPlan.of into ShortcutInfoCompat objects and hands the whole set
 * to ShortcutManagerCompat as dynamic shortcuts. Each publish call runs under one mutex. It builds
 * the plan, compares its id|link signature with the last accepted one, trims the plan to the
 * launcher's per-activity limit, builds each entry and replaces the dynamic set. The published
 * signature is the only shared state, and it is read and written only while the lock is held.
 */
package com.brinolix.client.feature.widgets.shortcuts

import android.content.Context
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.brinolix.client.feature.widgets.R
import com.brinolix.client.feature.widgets.links.LauncherIntents
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Publishes the long-press shortcuts of the app icon (Android App Shortcuts).
 *
 * They are *dynamic* shortcuts built from [ShortcutPlan]; each one opens a launcher
 * link through [LauncherIntents].
 */
@Singleton
class LauncherShortcuts @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    /**
     * Serialises publish calls so two coroutines cannot interleave the compare, set and record
     * steps and leave published out of step with what the launcher was last given.
     */
    private val mutex = Mutex()

    /** The `id|link` strings currently pushed to the launcher, or null before the first publish. */
    private var published: List<String>? = null

    /**
     * Pushes the recently traded instruments as shortcuts, together with the
     * fixed new-order / XAUUSD / positions / top-up shortcuts. Skips the update when the
     * plan has not changed, and ignores a launcher that refuses the shortcut set.
     */
    suspend fun publish(recentSymbols: List<String>, accountId: String?) {
        mutex.withLock {
            val plan = ShortcutPlan.of(recentSymbols, accountId)

            // Order matters in the comparison: the same entries in a different order count as a
            // change. Labels and icons are not part of the signature.
            val signature = plan.map { it.id + '|' + it.link }
            if (signature == published) return

            // The plan is in rank order, so the limit drops the lowest-priority entries.
            val capacity = ShortcutManagerCompat.getMaxShortcutCountPerActivity(context).coerceAtLeast(1)
            // Capacity is at least 1, so with a limit of 4 and six planned entries the two recents
            // are cut before building. An entry whose link yields no intent becomes null and is
            // left out, so fewer shortcuts than capacity may be pushed.
            val shortcuts = plan.take(capacity).mapNotNull(::build)

            try {
                // The signature is recorded only when the call returns true, so a false result
                // also makes the next publish try again.
                if (ShortcutManagerCompat.setDynamicShortcuts(context, shortcuts)) {
                    published = signature
                }
            } catch (_: IllegalArgumentException) {
                // Refused set: the signature stays unchanged so the next publish retries.
            } catch (_: IllegalStateException) {
                // Refused set: the signature stays unchanged so the next publish retries.
            }
        }
    }

    private fun build(entry: ShortcutPlan.Entry): ShortcutInfoCompat? {
        // A link that LauncherIntents cannot open makes the whole entry null, which drops it from
        // the pushed set.
        val intent = LauncherIntents.open(context, entry.link) ?: return null
        // The four fixed kinds use fixed short labels and RECENT uses the bare symbol. The long
        // labels of NEW_ORDER and RECENT take the symbol as a format argument.
        val (shortLabel, longLabel) = when (entry.kind) {
            ShortcutPlan.Kind.NEW_ORDER -> context.getString(R.string.launcher_shortcut_new_order) to
                context.getString(R.string.launcher_shortcut_new_order_long, entry.symbol)
            ShortcutPlan.Kind.GOLD -> context.getString(R.string.launcher_shortcut_gold) to
                context.getString(R.string.launcher_shortcut_gold_long)
            ShortcutPlan.Kind.POSITIONS -> context.getString(R.string.launcher_shortcut_positions) to
                context.getString(R.string.launcher_shortcut_positions_long)
            ShortcutPlan.Kind.DEPOSIT -> context.getString(R.string.launcher_shortcut_deposit) to
                context.getString(R.string.launcher_shortcut_deposit_long)
            // orEmpty only satisfies the nullable type, since ShortcutPlan always sets symbol on
            // RECENT entries.
            ShortcutPlan.Kind.RECENT -> entry.symbol.orEmpty() to
                context.getString(R.string.launcher_shortcut_recent_long, entry.symbol)
        }

        // entry.id becomes the shortcut id and entry.rank its launcher order, both taken unchanged
        // from the plan.
        return ShortcutInfoCompat.Builder(context, entry.id)
            .setShortLabel(shortLabel)
            .setLongLabel(longLabel)
            .setIcon(IconCompat.createWithResource(context, iconOf(entry.kind)))
            .setIntent(intent)
            .setRank(entry.rank)
            .build()
    }

    /**
     * Because the when is exhaustive over Kind, adding a kind fails to compile here until it gets
     * an icon.
     */
    private fun iconOf(kind: ShortcutPlan.Kind): Int = when (kind) {
        ShortcutPlan.Kind.NEW_ORDER -> R.drawable.launcher_shortcut_new_order
        ShortcutPlan.Kind.GOLD -> R.drawable.launcher_shortcut_gold
        ShortcutPlan.Kind.POSITIONS -> R.drawable.launcher_shortcut_positions
        ShortcutPlan.Kind.DEPOSIT -> R.drawable.launcher_shortcut_deposit
        ShortcutPlan.Kind.RECENT -> R.drawable.launcher_shortcut_recent
    }
}
