/*
 * Builds the chart's price-line overlays from positions, pending orders, price alerts and markers,
 * according to the visibility flags. map is the only public entry point besides groups. It hands
 * the work to extension builders that append to one output list: positions, then orders, then
 * alerts, then markers. Positions are first clustered by groups() and drawn either as one
 * aggregate line or one line each. Live edits in inputs.edits are keyed by overlay id and override
 * the shown prices of orders, protection levels and alerts. ProtectionMath turns a level and a
 * value per price unit into projected money.
 */
package com.brinolix.client.feature.trade.instrument.trading

import com.brinolix.client.core.chart.ObjectAction
import com.brinolix.client.core.chart.overlay.ChartOverlay
import com.brinolix.client.core.chart.overlay.DragSpawn
import com.brinolix.client.core.chart.overlay.LineTag
import com.brinolix.client.core.chart.overlay.LineTone
import com.brinolix.client.core.chart.overlay.PriceLineOverlay
import com.brinolix.client.core.chart.overlay.TagIcon
import com.brinolix.client.core.chart.overlay.TagTone
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.model.PriceAlertDto
import com.brinolix.client.feature.trade.domain.ProtectionMath
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import java.math.BigDecimal

/**
 * Converts trading state into declarative [ChartOverlay]s.
 */
object TradingOverlayMapper {
    /**
     * The result lists positions first, then orders, then alerts, then markers, each only when its
     * visibility flag is on.
     */
    fun map(inputs: OverlayInputs, texts: OverlayTexts): List<ChartOverlay> {
        val visibility = inputs.visibility
        // Hiding trading wins over every other flag except markers, so only markers can appear in
        // this mode.
        if (visibility.tradingHidden) {
            return if (visibility.markers) inputs.markers else emptyList()
        }
        // buildList lets the private extension builders append directly to the list being
        // returned.
        return buildList {
            if (visibility.positions) addPositions(inputs, texts)
            if (visibility.pendingOrders) inputs.orders.forEach { addOrder(it, inputs, texts) }
            if (visibility.alerts) inputs.alerts.forEach { addAlert(it, inputs, texts) }
            if (visibility.markers) addAll(inputs.markers)
        }
    }

    /**
     * Groups of two or more positions are drawn as one aggregate line unless
     * one of their members or its protection levels is being edited; then every
     * member is drawn on its own.
     */
    private fun MutableList<ChartOverlay>.addPositions(inputs: OverlayInputs, texts: OverlayTexts) {
        // One member being edited, or one of its stop-loss or take-profit levels, splits the whole
        // group into single lines. Without that, the edited line would have no overlay id of its
        // own to follow.
        groups(inputs).forEach { group ->
            if (group.size >= 2 && group.none { isEditing(it, inputs) }) addGroup(group, inputs, texts) else {
                group.forEach { addPosition(it, inputs, texts) }
            }
        }
    }

    /**
     * Collects positions of the same side whose open prices lie within the merge
     * band of the first price of a group. Groups are returned in the order of the
     * earliest input position they contain.
     */
    internal fun groups(inputs: OverlayInputs): List<List<PositionDto>> {
        // A negative merge band is treated as zero, so then only equal open prices merge.
        val band = inputs.mergeBand.max(BigDecimal.ZERO)
        val result = ArrayList<MutableList<PositionDto>>()
        // Indices are kept so that groups can be put back into input order at the end. Sorting by
        // side and then price makes same-side neighbours adjacent. An unparseable price sorts as
        // zero.
        val sorted = inputs.positions.withIndex().sortedWith(
            compareBy<IndexedValue<PositionDto>>(
                { it.value.side },
                { it.value.openPrice.toDecimalOrNull() ?: BigDecimal.ZERO }
            )
        )
        // Parallel to result: for each group, the smallest original input index of its members.
        val firstIndex = ArrayList<Int>()
        // Open price of the position that started the current group. The band is measured from
        // this price, not from the previous member, so the band does not chain. With band 0.5 and
        // buys at 1.0, 1.3 and 1.6, the first two merge, and 1.6 (0.6 from 1.0) starts a new
        // group.
        var anchor: BigDecimal? = null
        for ((index, position) in sorted) {
            val price = position.openPrice.toDecimalOrNull()
            val group = result.lastOrNull()
            val start = anchor
            // A position with no parseable price never joins a group. A group it starts has a null
            // anchor, so nothing joins that group either.
            if (group != null && start != null && price != null && group.first().side == position.side) {
                // The comparison is inclusive, so a distance exactly equal to the band still
                // merges.
                if ((price - start).abs() <= band) {
                    group.add(position)
                    // Members arrive in price order, not input order, so the group's first index
                    // has to be lowered as members join.
                    firstIndex[firstIndex.lastIndex] = minOf(firstIndex.last(), index)
                    continue
                }
            }
            // Starts a new group, and the current price becomes the anchor for the next positions.
            result.add(mutableListOf(position))
            firstIndex.add(index)
            anchor = price
        }
        // Example: inputs [sell 2.0, buy 1.0, buy 1.1] with band 0.2 give groups [buy 1.0, buy
        // 1.1] with index 1 and [sell 2.0] with index 0. They are returned as sell first, then
        // buys.
        return result.indices.sortedBy { firstIndex[it] }.map { result[it] }
    }

    /**
     * Edits are looked up under the position id and under both of its level ids, the same ids that
     * addPosition gives its lines.
     */
    private fun isEditing(position: PositionDto, inputs: OverlayInputs): Boolean =
        inputs.edits.containsKey(position.id) ||
            inputs.edits.containsKey(OverlayIds.level(position.id, LevelKind.STOP_LOSS)) ||
            inputs.edits.containsKey(OverlayIds.level(position.id, LevelKind.TAKE_PROFIT))

    private fun MutableList<ChartOverlay>.addGroup(
        group: List<PositionDto>,
        inputs: OverlayInputs,
        texts: OverlayTexts
    ) {
        val first = group.first()
        // The aggregate line sits at the first member's open price, which is the lowest in the
        // group because members come in sorted order. If that price does not parse, nothing is
        // drawn for the group, not even its levels.
        val avg = first.openPrice.toDecimalOrNull() ?: return
        val buy = first.side == OrderSide.BUY
        // Every other member whose price differs from the aggregate price gets a thin untagged
        // line. Members at the same price get none, since they would overlap the aggregate line.
        group.drop(1).forEach { position ->
            position.openPrice.toDecimalOrNull()?.takeIf { it.compareTo(avg) != 0 }
                ?.let { price ->
                    add(
                        PriceLineOverlay(
                            id = OverlayIds.groupMember(position.id),
                            price = price.toDouble(),
                            tone = LineTone.POSITION,
                            tag = LineTag(""),
                            axisPriority = 3
                        )
                    )
                }
        }
        // Unparseable volumes count as zero, so the total can understate the volume but is always
        // shown.
        val totalVolume = group.fold(BigDecimal.ZERO) { sum, position ->
            sum + (position.volume.toDecimalOrNull() ?: BigDecimal.ZERO)
        }
        // A profit is shown only when every member's profit parses. A partial sum would be
        // misleading, so in that case the value is left out.
        val totalProfit = group.mapNotNull { it.profit.toDecimalOrNull() }
        add(
            PriceLineOverlay(
                id = OverlayIds.group(group.map(PositionDto::id)),
                price = avg.toDouble(),
                tone = LineTone.POSITION,
                tag = LineTag(
                    label = "${texts.side(first.side)} ×${group.size} · ${texts.volume(totalVolume.toPlainString())}",
                    value = totalProfit.takeIf { it.size == group.size }?.fold(BigDecimal.ZERO, BigDecimal::plus)
                        ?.let { texts.signedMoney(it, inputs.currency) },
                    tone = if (buy) TagTone.BUY else TagTone.SELL
                ),
                axisPriority = 3,
                emphasis = group.any { it.id == inputs.selectedId }
            )
        )

        // Stop-loss and take-profit levels are added after the aggregate line, each taken from the
        // members' own levels.
        addGroupLevels(group, LevelKind.STOP_LOSS, inputs, texts)
        addGroupLevels(group, LevelKind.TAKE_PROFIT, inputs, texts)
    }

    private fun MutableList<ChartOverlay>.addGroupLevels(
        group: List<PositionDto>,
        kind: LevelKind,
        inputs: OverlayInputs,
        texts: OverlayTexts
    ) {
        val stop = kind == LevelKind.STOP_LOSS
        // Levels are grouped by their normalised text, so 1.10 and 1.1 count as one level. groupBy
        // keeps the order in which each level first appears.
        val levels = group.mapNotNull { position ->
            val raw = if (stop) position.stopLoss else position.takeProfit
            val price = raw?.toDecimalOrNull() ?: return@mapNotNull null
            position to price
        }.groupBy { (_, price) -> price.stripTrailingZeros().toPlainString() }
        levels.values.forEach { atThisLevel ->
            val first = atThisLevel.first().first
            val level = atThisLevel.first().second
            // Projected money is summed only when every member at this level has a parseable open
            // price and a value per price unit. Otherwise the tag shows no value.
            val projectedMoney = atThisLevel.mapNotNull { (position, _) ->
                val open = position.openPrice.toDecimalOrNull() ?: return@mapNotNull null
                val value = inputs.positionValue(position, open) ?: return@mapNotNull null
                ProtectionMath.money(level, open, position.side, value)
            }
            // Only a level held by a single position can be dragged or removed, because a shared
            // level has no single owner to change.
            val exclusive = atThisLevel.size == 1
            val id = OverlayIds.level(first.id, kind)
            add(
                PriceLineOverlay(
                    id = id,
                    price = level.toDouble(),
                    tone = if (stop) LineTone.STOP_LOSS else LineTone.TAKE_PROFIT,
                    tag = LineTag(
                        label = "${texts.level(kind)}${if (exclusive) "" else " ×${atThisLevel.size}"}",
                        value = projectedMoney.takeIf { it.size == atThisLevel.size }
                            ?.fold(BigDecimal.ZERO, BigDecimal::plus)
                            ?.let { texts.signedMoney(it, inputs.currency) },
                        tone = if (stop) TagTone.LOSS else TagTone.PROFIT,
                        icon = if (exclusive) TagIcon.DRAG else null
                    ),
                    axisPriority = 4,
                    draggable = exclusive,
                    closeButton = exclusive,
                    emphasis = inputs.selectedId == id
                )
            )
        }
    }

    private fun MutableList<ChartOverlay>.addPosition(
        position: PositionDto,
        inputs: OverlayInputs,
        texts: OverlayTexts
    ) {
        // A position whose open price does not parse is skipped entirely, together with its
        // levels.
        val entry = position.openPrice.toDecimalOrNull() ?: return
        val selected = inputs.selectedId == position.id
        val stopLoss = position.stopLoss?.toDecimalOrNull()
        val takeProfit = position.takeProfit?.toDecimalOrNull()
        val buy = position.side == OrderSide.BUY
        val stopId = OverlayIds.level(position.id, LevelKind.STOP_LOSS)
        val targetId = OverlayIds.level(position.id, LevelKind.TAKE_PROFIT)
        // The add-level actions are offered only for levels that are missing and not already being
        // created through an edit.
        val handles = handlesOf(stopLoss, takeProfit, stopId, targetId, inputs)

        add(
            PriceLineOverlay(
                id = position.id,
                price = entry.toDouble(),
                tone = LineTone.POSITION,
                tag = LineTag(
                    label = "${texts.side(position.side)} ${texts.volume(position.volume)}",
                    value = position.profit.toDecimalOrNull()?.let { texts.signedMoney(it, inputs.currency) },
                    tone = if (buy) TagTone.BUY else TagTone.SELL
                ),
                axisPriority = 3,
                closeButton = true,
                handles = handles,
                emphasis = selected,
                // Which protection level a drag spawns first depends on the side.
                spawn = DragSpawn(
                    upId = if (buy) targetId else stopId,
                    downId = if (buy) stopId else targetId
                )
            )
        )

        // The same value per price unit prices both levels. If it is null, both level tags show no
        // money.
        val projectedValue = inputs.positionValue(position, entry)
        addLevel(
            id = stopId,
            level = stopLoss,
            kind = LevelKind.STOP_LOSS,
            side = position.side,
            entry = entry,
            value = projectedValue,
            inputs = inputs,
            texts = texts,
            draggable = true
        )
        addLevel(
            id = targetId,
            level = takeProfit,
            kind = LevelKind.TAKE_PROFIT,
            side = position.side,
            entry = entry,
            value = projectedValue,
            inputs = inputs,
            texts = texts,
            draggable = true
        )
    }

    private fun MutableList<ChartOverlay>.addOrder(
        order: OrderDto,
        inputs: OverlayInputs,
        texts: OverlayTexts
    ) {
        // An order with no price, or one that does not parse, draws nothing.
        val base = order.price?.toDecimalOrNull() ?: return
        val edit = inputs.edits[order.id]
        // BigDecimal.valueOf goes through the double's shortest decimal string, so an edit price
        // of 1.205 becomes exactly 1.205.
        val shown = edit?.let { BigDecimal.valueOf(it.price) } ?: base
        val stopLoss = order.stopLoss?.toDecimalOrNull()
        val takeProfit = order.takeProfit?.toDecimalOrNull()
        val stopId = OverlayIds.level(order.id, LevelKind.STOP_LOSS)
        val targetId = OverlayIds.level(order.id, LevelKind.TAKE_PROFIT)
        // Pips away is measured from the shown price, so it follows a live drag, against the
        // market open price for the order's side.
        val handles = handlesOf(stopLoss, takeProfit, stopId, targetId, inputs)

        add(
            PriceLineOverlay(
                id = order.id,
                price = shown.toDouble(),
                tone = LineTone.PENDING,
                tag = LineTag(
                    label = "${texts.orderType(order.side, order.type)} ${texts.volume(order.volume)}",
                    value = inputs.market?.let { market ->
                        texts.pipsAway(texts.pips(shown - market.openPrice(order.side), inputs.pipSize))
                    },
                    tone = TagTone.WARNING,
                    icon = if (inputs.canTrade) TagIcon.DRAG else TagIcon.LOCK
                ),
                axisPriority = 5,
                draggable = inputs.canTrade,
                closeButton = true,
                handles = handles,
                emphasis = inputs.selectedId == order.id || edit != null,
                ghostPrice = edit?.ghostPrice,
                busy = edit?.busy == true,
                confirm = edit?.confirm
            )
        )

        // While the order line is being edited, its protection levels move by
        // the same distance.
        val constrainedDelta = edit?.let { BigDecimal.valueOf(it.price) - base }
        // Example: base 1.2000 dragged to 1.2050 gives a delta of 0.0050, so a stop-loss at 1.1950
        // is drawn at 1.2000. An edit on the level itself still overrides this, in addLevel.
        addLevel(
            id = stopId,
            level = stopLoss?.let { if (constrainedDelta == null) it else it + constrainedDelta },
            kind = LevelKind.STOP_LOSS,
            side = order.side,
            entry = shown,
            value = inputs.orderValues[order.id],
            inputs = inputs,
            texts = texts,
            draggable = true
        )
        addLevel(
            id = targetId,
            level = takeProfit?.let { if (constrainedDelta == null) it else it + constrainedDelta },
            kind = LevelKind.TAKE_PROFIT,
            side = order.side,
            entry = shown,
            value = inputs.orderValues[order.id],
            inputs = inputs,
            texts = texts,
            draggable = true
        )
    }

    private fun MutableList<ChartOverlay>.addLevel(
        id: String,
        level: BigDecimal?,
        kind: LevelKind,
        side: OrderSide,
        entry: BigDecimal,
        value: BigDecimal?,
        inputs: OverlayInputs,
        texts: OverlayTexts,
        draggable: Boolean
    ) {
        // An edit on the level's own id takes priority over the stored level. It also lets a level
        // that does not exist yet be drawn while it is being created.
        val edit = inputs.edits[id]
        // With neither an edit nor a stored level there is nothing to draw.
        val price = edit?.let { BigDecimal.valueOf(it.price) } ?: level ?: return
        // Money is projected from the shown price, so the tag follows a drag.
        val money = value?.let { ProtectionMath.money(price, entry, side, it) }
        add(
            PriceLineOverlay(
                id = id,
                price = price.toDouble(),
                tone = if (kind == LevelKind.STOP_LOSS) LineTone.STOP_LOSS else LineTone.TAKE_PROFIT,
                tag = LineTag(
                    label = texts.level(kind),
                    value = money?.let { texts.signedMoney(it, inputs.currency) },
                    tone = if (kind == LevelKind.STOP_LOSS) TagTone.LOSS else TagTone.PROFIT,
                    icon = TagIcon.DRAG
                ),
                axisPriority = 4,
                draggable = draggable,
                closeButton = level != null,
                emphasis = inputs.selectedId == id || edit != null,
                ghostPrice = edit?.ghostPrice,
                busy = edit?.busy == true,
                confirm = edit?.confirm
            )
        )
    }

    private fun MutableList<ChartOverlay>.addAlert(
        alert: PriceAlertDto,
        inputs: OverlayInputs,
        texts: OverlayTexts
    ) {
        // An alert whose target price does not parse is skipped. The shown price and its label
        // follow any edit.
        val backend = alert.targetPrice.toDecimalOrNull() ?: return
        val id = OverlayIds.alert(alert.id)
        val edit = inputs.edits[id]
        val shown = edit?.let { BigDecimal.valueOf(it.price) } ?: backend
        add(
            PriceLineOverlay(
                id = id,
                price = shown.toDouble(),
                tone = LineTone.ALERT,
                tag = LineTag(
                    label = texts.alert(alert.condition, texts.price(shown, inputs.digits)),
                    tone = TagTone.INFO,
                    icon = TagIcon.BELL
                ),
                axisPriority = 6,
                draggable = true,
                closeButton = true,
                emphasis = inputs.selectedId == id || edit != null,
                ghostPrice = edit?.ghostPrice,
                busy = edit?.busy == true
            )
        )
    }

    private fun handlesOf(
        stopLoss: BigDecimal?,
        takeProfit: BigDecimal?,
        stopId: String,
        takeProfitId: String,
        inputs: OverlayInputs
    ): Set<ObjectAction> = buildSet {
        // An edit under a level id means that level is being created or moved, so offering to add
        // it again is suppressed.
        if (takeProfit == null && takeProfitId !in inputs.edits) add(ObjectAction.ADD_TAKE_PROFIT)
        if (stopLoss == null && stopId !in inputs.edits) add(ObjectAction.ADD_STOP_LOSS)
    }

    /**
     * Derives the value per price unit from the position's current price and
     * profit. Falls back to the precomputed value for the position when either
     * is missing or the derivation yields nothing.
     */
    private fun OverlayInputs.positionValue(position: PositionDto, entry: BigDecimal): BigDecimal? {
        // The derived value is used only when both the current price and the profit parse and
        // ProtectionMath returns a result. In every other case the precomputed positionValues
        // entry is used, which may also be null.
        val current = position.currentPrice?.toDecimalOrNull()
        val profit = position.profit.toDecimalOrNull()
        return (current?.let { price ->
            profit?.let { realized ->
                ProtectionMath.valuePerPriceUnitOf(position.side, entry, price, realized, point)
            }
        }
            ?: positionValues[position.id])
    }
}
