/*
 * Keeps one entry per configured indicator, holding its served buffers, its calculator and any
 * parameters still waiting for a result. Each entry is either updated inline or queued for a
 * background rebuild. Config changes and structural series events mark entries pending and return
 * a RecomputeRequest tagged with a sequence number. compute runs that request against a snapshot
 * without touching engine state, and apply installs the results only when the sequence and the
 * source still match. Plain updates skip the queue and recompute only the dirty suffix of entries
 * that already have a calculator.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars
import com.brinolix.client.core.chartmath.series.BarsSnapshot
import com.brinolix.client.core.chartmath.series.SeriesChange

/**
 * Calculation orchestrator — holds one [Instance] per configured indicator
 * and drives the calculation *policy* (what to compute, when, from where)
 * while the chart only supplies data lifecycle events.
 *
 * Two entry points:
 *
 *  * **synchronous tick-path** ([onSeriesChange] with an update): existing
 *    indicators only — calculators receive `from = firstChangedIndex` and
 *    compute just the dirty suffix.
 *  * **background path** ([setConfigs]/[onSeriesChange] produce a
 *    [RecomputeRequest] → `compute(snapshot, from = 0)` → [apply] swaps the
 *    rebuilt arrays in). While a result is in flight the engine keeps serving
 *    the previous parameters' values, and always recomputes the full history.
 *
 * [epoch] fences stale async results: structural series events (reset /
 * prepend) move it to a new sequence number, so an in-flight pass over old
 * data is discarded at [apply]. Results for superseded parameters are skipped
 * because their pending sequence no longer matches.
 */
class IndicatorEngine {

    /**
     * The buffers object is never replaced, only overwritten in place, so a reference obtained
     * from output stays the one being served.
     */
    private class Instance(
        var config: IndicatorConfig,
        val spec: IndicatorSpec,
        var params: IndicatorParams,
        val buffers: IndicatorBuffers,
    ) {
        /**
         * Null until a result is applied and again after a reset or source change, which makes
         * update skip the entry in the meantime.
         */
        var calculator: IndicatorCalculator? = null
        /**
         * Bars already computed, in the view's index space when shifted; update never starts past
         * it, so with 100 computed and an update from 120, recomputation starts at 100 and no gap
         * is left.
         */
        var computedSize: Int = 0
        // non-null = a computation for this entry awaits an async result;
        // cleared when a result containing it is applied
        var pendingParams: IndicatorParams? = null
        /**
         * Sequence of the latest request that included this entry, or 0; apply accepts only
         * outputs carrying exactly this number.
         */
        var pendingSequence: Long = 0
    }

    /**
     * Insertion order follows the configs list, which is what the key-order comparison in
     * setConfigs relies on.
     */
    private var instances: LinkedHashMap<String, Instance> = linkedMapOf()

    private var lastBars: Bars? = null
    /**
     * One counter for every request; epoch records its value at the last reset or prepend, so
     * every earlier request is numbered below it.
     */
    private var sequence: Long = 0
    private var epoch: Long = 0

    /** Incremented whenever any buffer or the configured set changed. */
    var revision: Long = 0L
        private set

    fun output(id: String): IndicatorBuffers? = instances[id]?.buffers

    val ids: List<String> get() = instances.keys.toList()

    /** True while the entry waits for its first or updated result. */
    fun isPending(id: String): Boolean = instances[id]?.pendingParams != null

    /**
     * Syncs the instance map with [configs]. Surviving entries with changed
     * params keep serving their old values until a result lands. Returns the
     * request to enqueue, or `null` when nothing is pending.
     */
    fun setConfigs(configs: List<IndicatorConfig>): RecomputeRequest? {
        val next = linkedMapOf<String, Instance>()
        var mapChanged = false
        for (config in configs) {
            // Configs whose type has no registered spec are dropped and disappear from the map.
            val spec = IndicatorRegistry.spec(config.type) ?: continue
            // Duplicate ids keep only the first config.
            if (next.containsKey(config.id)) continue
            val params = IndicatorParams(spec, config.params)
            val existing = instances[config.id]
            if (existing != null && existing.spec.type == spec.type) {
                if (existing.config != config) mapChanged = true
                existing.config = config
                // Comparing against the pending params means resending params that are already in
                // flight is not treated as a change.
                val effective = existing.pendingParams ?: existing.params
                if (!sameParams(spec, effective, params)) {
                    // the newest requested params win: a request over the old
                    // parameters for this entry is now worthless
                    existing.pendingParams = params
                    mapChanged = true
                }
                next[config.id] = existing
            } else {
                // new (or type-changed) entry — computed in the background
                val calculator = spec.calculator(params)
                next[config.id] = Instance(
                    config,
                    spec,
                    params,
                    IndicatorBuffers(spec.plots.size, calculator.auxCountOf()),
                ).apply { pendingParams = params }
                mapChanged = true
            }
        }
        // Catches removals and reordering, which the loop alone cannot see.
        if (next.keys.toList() != instances.keys.toList()) mapChanged = true
        instances = next
        if (mapChanged) revision++
        return requestForPending()
    }

    /**
     * A new [Bars] instance clears all buffers and requests a full recompute;
     * resets and prepends invalidate in-flight results and request a full
     * recompute; updates are computed incrementally in place.
     */
    fun onSeriesChange(bars: Bars, change: SeriesChange): RecomputeRequest? {
        val previous = lastBars
        lastBars = bars
        if (instances.isEmpty()) return null
        // Identity, not equality: a different Bars object counts as a new source even with equal
        // contents, while the very first call falls through to the change itself.
        val sourceChanged = previous != null && previous !== bars
        if (sourceChanged) return reset(fullClear = true)
        return when (change) {
            SeriesChange.Reset -> reset(fullClear = false)
            is SeriesChange.Prepended -> prepend(change.count)
            is SeriesChange.Updated -> {
                update(bars, change.fromIndex)
                null
            }
        }
    }

    /** Builds fresh calculators and buffers, never touching engine state. */
    fun compute(request: RecomputeRequest, snapshot: BarsSnapshot): ComputedOutputs {
        // Every item gets a new calculator and new buffers computed from index 0, and nothing here
        // reads or writes the instances, so served values stay untouched until apply.
        val items = request.items.map { requested ->
            val calculator = requested.spec.calculator(requested.params)
            val buffers = IndicatorBuffers(requested.spec.plots.size, calculator.auxCountOf())
            calculator.compute(snapshot, 0, buffers)
            ComputedItem(requested.id, requested.params, calculator, buffers)
        }
        return ComputedOutputs(request.sequence, items, snapshot.size, snapshot.revision)
    }

    /**
     * Swaps in fresh buffers for entries whose pending request matches, and —
     * if the series changed during calculation — recomputes the changed suffix
     * into the new arrays right away. Returns whether anything was applied.
     */
    fun apply(outputs: ComputedOutputs, bars: Bars): Boolean {
        // Stale check: a reset that sets epoch to 5 makes an output with sequence 4 worthless.
        if (outputs.sequence < epoch) return false
        // A snapshot longer than the current bars means the series shrank meanwhile, so its
        // indices cannot be trusted.
        if (outputs.snapshotSize > bars.size) return false
        val source = lastBars
        if (source != null && source !== bars) return false
        lastBars = bars
        // first index changed since the snapshot, clamped to the snapshot size and to zero
        val dirtyFrom = bars.firstChangedIndexSince(outputs.snapshotRevision)
            .coerceAtMost(outputs.snapshotSize)
        val catchUpFrom = maxOf(dirtyFrom, 0)
        var applied = false
        for (item in outputs.items) {
            val instance = instances[item.id] ?: continue
            // Entries whose params changed again after this request carry a newer pendingSequence
            // and keep waiting.
            if (instance.pendingSequence != outputs.sequence) continue
            copyValues(item.buffers, instance.buffers, bars.size + item.calculator.forwardBars)
            // The result was computed over the unshifted snapshot, so any accumulated prepend
            // shift no longer applies.
            instance.buffers.indexShift = 0
            instance.params = item.params
            instance.calculator = item.calculator
            instance.pendingParams = null
            instance.pendingSequence = 0
            if (catchUpFrom < bars.size) item.calculator.compute(bars, catchUpFrom, instance.buffers)
            instance.computedSize = bars.size
            applied = true
        }
        if (applied) revision++
        return applied
    }

    /**
     * Clears values only when the source object changed; a plain reset keeps the old values
     * visible until the new result lands.
     */
    private fun reset(fullClear: Boolean): RecomputeRequest? {
        // any request already sent over the old world is invalid from here on
        epoch = ++sequence
        for (instance in instances.values) {
            instance.calculator = null
            instance.computedSize = 0
            if (fullClear) {
                clearValues(instance.buffers)
                instance.buffers.indexShift = 0
            }
            // Entries already pending keep their newest requested params instead of reverting to
            // the served ones.
            if (instance.pendingParams == null) instance.pendingParams = instance.params
        }
        revision++
        return request(epoch)
    }

    /**
     * Existing values stay where they are; only the shift grows, so incremental updates keep
     * landing on the old positions until the full recompute replaces them.
     */
    private fun prepend(count: Int): RecomputeRequest? {
        if (count <= 0) return null
        // prepending bars shifts every existing bar index, so a request built
        // against the pre-prepend snapshot would be applied at the wrong
        // offsets — bump the epoch so any in-flight result is discarded
        epoch = ++sequence
        for (instance in instances.values) {
            // View index j maps to base index j + shift; with 20 prepended bars, an update from
            // base index 115 becomes view index 95.
            instance.buffers.indexShift += count
            if (instance.pendingParams == null) instance.pendingParams = instance.params
        }
        revision++
        return request(epoch)
    }

    private fun update(bars: Bars, from: Int) {
        var updated = false
        for (instance in instances.values) {
            val calculator = instance.calculator ?: continue
            val shift = instance.buffers.indexShift
            if (shift == 0) {
                // Starting at computedSize at the latest means bars appended since the last pass
                // are included.
                calculator.compute(bars, from.coerceAtMost(instance.computedSize), instance.buffers)
                instance.computedSize = bars.size
            } else {
                // view indices = base - shift: move `from` into the view's
                // index space; `computedSize` is tracked in that space too
                val view = ShiftedBars(bars, shift)
                calculator.compute(
                    view,
                    (from - shift).coerceAtLeast(0).coerceAtMost(instance.computedSize),
                    instance.buffers,
                )
                // The view's size is the base size minus the shift, keeping computedSize in the
                // view's index space.
                instance.computedSize = view.size
            }
            updated = true
        }
        if (updated) revision++
    }

    /**
     * Only a pending entry justifies a new number, and that number always exceeds the current
     * epoch.
     */
    private fun requestForPending(): RecomputeRequest? {
        if (instances.values.none { it.pendingParams != null }) return null
        return request(++sequence)
    }

    private fun request(sequence: Long): RecomputeRequest? {
        val items = ArrayList<RecomputeItem>()
        for ((id, instance) in instances) {
            val params = instance.pendingParams ?: continue
            // Re-requesting an entry moves its pendingSequence forward, so results from any
            // earlier request for it are ignored by apply.
            instance.pendingSequence = sequence
            items += RecomputeItem(id, instance.spec, params)
        }
        if (items.isEmpty()) return null
        // The revision is -1 when no bars have been seen yet.
        return RecomputeRequest(sequence, items, lastBars?.revision ?: -1L)
    }
}

/**
 * Calculators that are not kernels get no auxiliary buffers.
 */
private fun IndicatorCalculator.auxCountOf(): Int = (this as? IndicatorKernel)?.auxCount ?: 0

/**
 * Only keys declared by the spec are compared, typed per parameter kind; any other entries in the
 * params are ignored.
 */
private fun sameParams(spec: IndicatorSpec, a: IndicatorParams, b: IndicatorParams): Boolean =
    spec.params.all { param ->
        when (param) {
            is IntParam -> a.int(param.key) == b.int(param.key)
            is DecimalParam -> a.decimal(param.key) == b.decimal(param.key)
            is SourceParam -> a.source(param.key) == b.source(param.key)
            is MaTypeParam -> a.maType(param.key) == b.maType(param.key)
        }
    }

/**
 * Copies values into the served buffers, grown to cover at least [needed]
 * and the source length, so widened plots are never served uninitialized;
 * anything past the copied range is NaN-padded.
 */
private fun copyValues(from: IndicatorBuffers, into: IndicatorBuffers, needed: Int) {
    // The source length is taken from the first plot, or from the first aux buffer when there are
    // no plots.
    val source = when {
        from.plotCount > 0 -> from.plot(0).size
        from.auxCount > 0 -> from.aux(0).size
        else -> 0
    }
    into.ensureCapacity(maxOf(needed, source))
    // Only plots present on both sides are copied; any extra ones are left as they were.
    for (i in 0 until minOf(from.plotCount, into.plotCount)) {
        from.plot(i).copyArray(into.plot(i))
    }
    for (i in 0 until minOf(from.auxCount, into.auxCount)) {
        from.aux(i).copyArray(into.aux(i))
    }
}

/**
 * With a 550-value source and a 600-slot target, slots 0–549 are copied and slots 550–599 become
 * NaN.
 */
private fun DoubleArray.copyArray(into: DoubleArray) {
    val n = minOf(size, into.size)
    copyInto(into, 0, 0, n)
    // indices past the copied range must read as NaN (no previous-params
    // retention across different window lengths)
    into.fill(Double.NaN, fromIndex = n, toIndex = into.size)
}

private fun clearValues(buffers: IndicatorBuffers) {
    // Lengths and the shift are left to the caller; only the values are blanked.
    for (i in 0 until buffers.plotCount) buffers.plot(i).fill(Double.NaN)
    for (i in 0 until buffers.auxCount) buffers.aux(i).fill(Double.NaN)
}
