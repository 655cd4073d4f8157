/*
 * Arranges right-edge price labels along a pane's vertical span so that visible labels never
 * overlap each other and stay inside top..bottom whenever they fit. Callers run reset with the
 * pane bounds, then add each label, which clamps its wished center and returns an id, then layout,
 * and then read isVisible and center by id. All state sits in parallel arrays preallocated to
 * capacity and indexed by id, so ids mean something only until the next reset. layout accepts
 * labels one by one in priority order, and a label never moves one accepted before it.
 */
package com.brinolix.client.core.chartmath.scale

/**
 * Раскладывает правосторонние метки цены (ось + оверлеи: позиции, стопы, ордера, алерты)
 * по вертикали паны так, чтобы они не касались друг друга и **не уходили за верх/низ**.
 *
 * Гарантия: каждая **видимая** метка, которая помещается в пану, целиком внутри [top]..[bottom];
 * видимые метки **не перекрываются** друг с другом. Те, кому места нет, получают `visible=false`.
 *
 * Алгоритм: сортировка по приоритету + простое размещение с проверкой пересечений
 * (O(n²)). Без аллокаций после конструктора.
 */
class LabelPlacer(capacity: Int = 64) {

    /** Приоритеты (меньше = важнее). */
    companion object {
        /**
         * A smaller value is placed earlier, because layout sorts ids in ascending order of these
         * values.
         */
        const val PRIORITY_CROSSHAIR = 0
        const val PRIORITY_ASK = 1
        const val PRIORITY_BID = 2
        const val PRIORITY_POSITION = 3
        const val PRIORITY_STOPS = 4
        const val PRIORITY_PENDING = 5
        const val PRIORITY_ALERT = 6
        const val PRIORITY_INDICATOR = 7
        const val PRIORITY_DRAWING = 8

        /** Порог «низкого приоритета»: метки с приоритетом не ниже этого значения прячутся,
         *  если их сдвиг от желаемой позиции больше [maxPush]. */
        const val LOW_PRIORITY = 3
        private const val EPSILON = 0.01f
    }

    private val desired = FloatArray(capacity)
    private val heights = FloatArray(capacity)
    private val priorities = IntArray(capacity)

    /** Направление сдвига метки: `-1` — только вверх (к меньшим y), `1` — только вниз,
     *  `0` — в любую сторону. */
    private val directions = IntArray(capacity)
    /**
     * Resulting center per id. It starts equal to desired and is meaningful only where visible is
     * true.
     */
    private val centers = FloatArray(capacity)
    private val visible = BooleanArray(capacity)
    private val order = IntArray(capacity)

    /**
     * Top and bottom edges of the accepted labels, indexed by placement slot rather than by id.
     * Only the first placedCount slots are valid, and they do not include the gap.
     */
    private val placedTop = FloatArray(capacity)
    private val placedBottom = FloatArray(capacity)
    private var placedCount = 0

    private var top = 0f
    private var bottom = 0f
    private var gap = 0f
    private var maxPush = 0f

    var count = 0
        private set

    val capacity: Int get() = desired.size

    /** Старт раскладки. [gapPx] — зазор между метками; [maxLowPriorityPushPx] —
     *  максимальный сдвиг от желаемой позиции для меток с приоритетом ≥ [LOW_PRIORITY]:
     *  если без слишком далёкого сдвига места нет — метка ПРЯЧЕТСЯ. Более важные метки
     *  такого ограничения не имеют. */
    fun reset(top: Float, bottom: Float, gapPx: Float, maxLowPriorityPushPx: Float) {
        // Stored before any add call, because add clamps against these bounds.
        this.top = top
        this.bottom = bottom
        this.gap = gapPx
        this.maxPush = maxLowPriorityPushPx
        // The arrays are not cleared, and entries at or beyond count are ignored.
        count = 0
        placedCount = 0
    }

    /** Зарегистрировать метку. [centerY] — исходный центр (как рисовал бы без раскладки),
     *  [height] уже с паддингами. [direction]: `-1` — сдвигать только вверх, `1` — только вниз,
     *  `0` — в любую сторону. Возвращает id или -1, если места в буферах нет. */
    fun add(centerY: Float, height: Float, priority: Int, direction: Int = 0): Int {
        if (count >= capacity) return -1
        val id = count++
        // Центр не может лечь так, чтобы метка вылезла за пределы паны,
        // кроме случая, когда метка сама выше паны (тогда — строго по верху).
        val minC = top + height / 2f
        val maxC = bottom - height / 2f
        // Example: top 0, bottom 100 and height 20 give the range 10..90, so centerY 5 becomes 10
        // and 95 becomes 90. In a pane 15 pixels tall the label is top-aligned at center 10 and
        // hangs past the bottom.
        desired[id] = if (bottom - top >= height) centerY.coerceIn(minC, maxC) else minC
        heights[id] = height
        priorities[id] = priority
        directions[id] = direction
        centers[id] = desired[id]
        visible[id] = false
        return id
    }

    /** Раскладка на кадр. После — [isVisible]/[center].
     *  Цепочка per-метки: (1) желаемая свободна → она же; (2) вверх/вниз по краям уже
     *  размещённых → если low-приоритет и сдвиг > [maxPush] — «спрятать»; (3) иначе спрятать. */
    fun layout() {
        var i = 0
        while (i < count) {
            order[i] = i
            i++
        }
        // Insertion sort по приоритету.
        var i2 = 1
        // The strict comparison below makes this sort stable, so labels of equal priority keep
        // their add order and the earlier-added one claims space first.
        while (i2 < count) {
            val id = order[i2]
            val p = priorities[id]
            var j = i2 - 1
            while (j >= 0 && priorities[order[j]] > p) {
                order[j + 1] = order[j]
                j--
            }
            order[j + 1] = id
            i2++
        }

        placedCount = 0
        i = 0
        while (i < count) {
            place(order[i])
            i++
        }
    }

    fun isVisible(id: Int): Boolean = visible[id]
    fun center(id: Int): Float = centers[id]
    fun desiredCenter(id: Int): Float = desired[id]

    /** Видимая метка сдвинута от желаемой позиции больше чем на полпикселя. */
    fun isPushed(id: Int): Boolean = visible[id] && kotlin.math.abs(centers[id] - desired[id]) > 0.5f

    /** Пересекает ли отрезок [y0]..[y1], расширенный на [margin], какую-либо из **уже
     *  размещённых** меток. Касание ровно граней — не коллизия. */
    fun blocks(y0: Float, y1: Float, margin: Float): Boolean {
        var s = 0
        while (s < placedCount) {
            // Only margin widens the comparison, not gap or EPSILON; the strict inequalities make
            // shared edges non-blocking.
            if (y1 > placedTop[s] - margin && y0 < placedBottom[s] + margin) return true
            s++
        }
        return false
    }

    private fun place(id: Int) {
        val h = heights[id]
        val d = desired[id]
        val dir = directions[id]

        // The wished center is tried unchanged first. add already kept it inside the pane when the
        // label fits, so no inBounds check is made here.
        val y = if (isFree(d, h)) d else nearestFree(d, h, dir)
        // Если в заданном направлении места нет — попробовать в любую сторону, иначе спрятать.
        val resolved = if (y.isNaN() && dir != 0) nearestFree(d, h, 0) else y
        // No position was found, so visible stays false as add set it.
        if (resolved.isNaN()) return

        // Cap сдвига для низкоприоритетных меток.
        if (priorities[id] >= PRIORITY_POSITION && kotlin.math.abs(resolved - d) > maxPush) return

        centers[id] = resolved
        visible[id] = true
        // The recorded interval leaves out the gap, which isFree and nearestFree add back during
        // their checks.
        placedTop[placedCount] = resolved - h / 2f
        placedBottom[placedCount] = resolved + h / 2f
        placedCount++
    }

    /** Ближайший к [desired] свободный центр вплотную к краям уже размещённых меток.
     *  [dir] < 0 — только кандидаты выше желаемого, > 0 — только ниже, 0 — обе стороны.
     *  NaN, если подходящего места нет. */
    private fun nearestFree(desired: Float, h: Float, dir: Int): Float {
        var best = Float.NaN
        var bestDist = Float.MAX_VALUE
        var i = 0
        while (i < placedCount) {
            // Candidates lie only flush against an existing label. With a placed label at 40..60,
            // gap 2 and h 10, above is 33 and below is 67. When nothing is placed yet the loop
            // never runs and NaN is returned.
            val above = placedTop[i] - gap - h / 2f
            val below = placedBottom[i] + gap + h / 2f
            if (dir <= 0) {
                val d = kotlin.math.abs(above - desired)
                // On a tie the strict less-than keeps the first candidate found, and for each
                // neighbor the above candidate is checked before the below one.
                if (d < bestDist && (dir == 0 || above <= desired) && inBounds(above, h) && isFree(above, h)) {
                    bestDist = d; best = above
                }
            }
            if (dir >= 0) {
                val d = kotlin.math.abs(below - desired)
                if (d < bestDist && (dir == 0 || below >= desired) && inBounds(below, h) && isFree(below, h)) {
                    bestDist = d; best = below
                }
            }
            i++
        }
        return best
    }

    private fun inBounds(center: Float, h: Float): Boolean =
        center - h / 2f >= top - EPSILON && center + h / 2f <= bottom + EPSILON

    private fun isFree(center: Float, h: Float): Boolean {
        val mt = center - h / 2f
        val mb = center + h / 2f
        var i = 0
        while (i < placedCount) {
            // This overlap test is widened by gap. The EPSILON slack lets a label exactly gap
            // pixels from a neighbor count as free, which the flush candidates from nearestFree
            // rely on.
            if (mb + gap > placedTop[i] + EPSILON && mt - gap < placedBottom[i] - EPSILON) return false
            i++
        }
        return true
    }
}
