/*
 * Converts a saved chart layout to and from a JSON tree: encode writes every known field, and
 * decode rebuilds a ChartLayoutData from whatever it finds. Each decoded value must be the exact
 * JSON kind expected (numbers and booleans unquoted, enum names quoted) and within its range, or
 * only that field takes its default. Unrecognised keys at the top level, inside display, on an
 * indicator and inside its params are collected on decode and written first on encode, so known
 * fields overwrite any extra with the same name. The key sets below decide what counts as
 * unrecognised.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.chart.BaselineMode
import com.brinolix.client.core.chart.ChartZoneMode
import com.brinolix.client.core.chart.DisplayOptions
import com.brinolix.client.core.chart.VolumeMode
import com.brinolix.client.core.chartmath.drawing.MagnetMode
import com.brinolix.client.core.chartmath.indicators.DecimalParam
import com.brinolix.client.core.chartmath.indicators.IndicatorConfig
import com.brinolix.client.core.chartmath.indicators.IndicatorRegistry
import com.brinolix.client.core.chartmath.indicators.IndicatorSpec
import com.brinolix.client.core.chartmath.indicators.IndicatorStyle
import com.brinolix.client.core.chartmath.indicators.IntParam
import com.brinolix.client.core.chartmath.indicators.MaType
import com.brinolix.client.core.chartmath.indicators.MaTypeParam
import com.brinolix.client.core.chartmath.indicators.ParamSpec
import com.brinolix.client.core.chartmath.indicators.ParamValue
import com.brinolix.client.core.chartmath.indicators.PlotStyle
import com.brinolix.client.core.chartmath.indicators.PriceSource
import com.brinolix.client.core.chartmath.indicators.SeriesColor
import com.brinolix.client.core.chartmath.indicators.SourceParam
import com.brinolix.client.core.chartmath.scale.PriceTransform
import com.brinolix.client.core.model.Timeframe

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * Codec между [ChartLayoutData] и JSON.
 *
 * Битые значения (не тот примитив, выход за границы, неизвестное перечисление)
 * молча откатываются к значению по умолчанию, битый индикатор выпадает из списка.
 * Ключи, которые кодек не знает, сохраняются в [ChartLayoutData.extras]
 * и пишутся обратно при encode.
 */
object ChartLayoutCodec {

    /** Текущая версия схемы layout. */
    private const val SCHEMA_V: Int = 1

    /**
     * Decode keeps every top-level key not in this set as an extra, so a new field written by
     * encode must be added here or it would also be copied into extras. "schema" is listed but
     * never read back, so it is dropped on decode and rewritten by encode.
     */
    private val TOP_KEYS: Set<String> = setOf(
        "schema",
        "favoriteTimeframes",
        "indicators",
        "paneWeights",
        "volume",
        "volumeMaLength",
        "display",
        "magnet",
        "defaultIndicators",
    )

    /**
     * Plays the same role for the display object as TOP_KEYS does for the top level, and must
     * match the keys encodeDisplay writes.
     */
    private val DISPLAY_KEYS: Set<String> = setOf(
        "askLine",
        "countdown",
        "grid",
        "sessionBreaks",
        "legend",
        "indicatorValuesOnScale",
        "scalePriceOnly",
        "transform",
        "inverted",
        "zone",
        "baseline",
    )

    /**
     * Keys an indicator object owns; anything else on the object, for example a field written by a
     * newer layout, is carried through extras keyed by indicator id.
     */
    private val INDICATOR_KEYS: Set<String> = setOf("id", "type", "params", "style", "visible", "paneId")

    // --- encode -----------------------------------------------------------------------------

    /** Кодирует [layout] in JSON. */
    fun encode(layout: ChartLayoutData): JsonObject = buildJsonObject {
        // Unknown top-level ключи сохраняем первыми, known пишем поверх.
        layout.extras.top.forEach { (k, v) -> put(k, v) }
        // The schema number is always the current constant, whatever the decoded JSON held.
        put("schema", SCHEMA_V)
        // Timeframes are stored by enum name, which decode matches exactly, so renaming a
        // Timeframe entry drops it from saved favourites.
        put("favoriteTimeframes", JsonArray(layout.favoriteTimeframes.map { JsonPrimitive(it.name) }))
        // Each indicator gets its own extras looked up by its id, so the order of the list is kept
        // exactly as in layout.indicators.
        put(
            "indicators",
            JsonArray(layout.indicators.map { config -> encodeIndicator(config, layout.extras) }),
        )
        // Weights are written as plain numbers; decode accepts them back only if finite and
        // greater than zero.
        put("paneWeights", JsonObject(layout.paneWeights.mapValues { JsonPrimitive(it.value) }))
        // Written as the enum name; an unknown name on decode falls back to the default volume
        // mode.
        put("volume", layout.volume.name)
        put("volumeMaLength", layout.volumeMaLength)
        // Display extras are passed separately so that unknown display keys stay nested inside
        // "display" rather than moving to the top level.
        put("display", encodeDisplay(layout.display, layout.extras.display))
        put("magnet", layout.magnet.name)
        // Written as an int; decode clamps negatives to zero.
        put("defaultIndicators", layout.defaultIndicators)
    }

    /**
     * Public so one indicator can be serialised on its own; with the default LayoutExtras.NONE
     * only known keys are written.
     */
    fun encodeIndicator(
        config: IndicatorConfig,
        extras: LayoutExtras = LayoutExtras.NONE,
    ): JsonObject {
        // Известные ключи пишутся поверх extras; неизвестные `params` из extras
        // дополняют объект `params`.
        return JsonObject(
            buildMap {
                // Starts from the unknown keys saved for this id, so the known keys below replace
                // any of the same name.
                putAll(extras.indicators[config.id] ?: emptyMap())
                put("id", JsonPrimitive(config.id))
                // The type string is written as is; decode drops the indicator unless the registry
                // knows it and it is not "VOLUME".
                put("type", JsonPrimitive(config.type))
                put(
                    "params",
                    JsonObject(
                        buildMap {
                            // Only params actually present in config.params are written on top of
                            // the saved unknown ones. A known param that decode rejected as
                            // invalid is therefore missing here and disappears from the next saved
                            // layout.
                            putAll(extras.indicatorParams[config.id] ?: emptyMap())
                            // Ints and decimals become JSON numbers and enum params become quoted
                            // names, matching the primitive kinds decodeParam insists on.
                            config.params.forEach { (key, value) ->
                                put(
                                    key,
                                    when (value) {
                                        is ParamValue.IntValue -> JsonPrimitive(value.value)
                                        is ParamValue.DecimalValue -> JsonPrimitive(value.value)
                                        is ParamValue.SourceValue -> JsonPrimitive(value.value.name)
                                        is ParamValue.MaTypeValue -> JsonPrimitive(value.value.name)
                                    },
                                )
                            }
                        },
                    ),
                )
                put(
                    "style",
                    JsonObject(
                        buildMap {
                            // Only plots with an entry in config.style.plots are written; a plot
                            // relying on its registry default produces no entry.
                            put(
                                "plots",
                                JsonObject(
                                    config.style.plots.mapValues { (_, ps) ->
                                        JsonObject(
                                            mapOf(
                                                "color" to JsonPrimitive(ps.color.name),
                                                "width" to JsonPrimitive(ps.widthDp),
                                                "visible" to JsonPrimitive(ps.visible),
                                            ),
                                        )
                                    },
                                ),
                            )
                            // Levels are written in full, but decode keeps at most the first six
                            // finite numbers.
                            put("levels", JsonArray(config.style.levels.map { JsonPrimitive(it) }))
                        },
                    ),
                )
                // Both visible flags are always written explicitly; decode treats anything but a
                // literal false as visible.
                put("visible", JsonPrimitive(config.visible))
                // A null paneId is written as JSON null, which decode's string check turns back
                // into null.
                put("paneId", config.paneId?.let { JsonPrimitive(it) } ?: JsonNull)
            },
        )
    }

    /**
     * Mirrors encodeIndicator: the display extras go in first and every known option below
     * replaces a same-named extra.
     */
    private fun encodeDisplay(display: DisplayOptions, extras: Map<String, JsonElement>): JsonObject =
        JsonObject(
            buildMap {
                // These extras are the display keys that decode found outside DISPLAY_KEYS.
                putAll(extras)
                put("askLine", JsonPrimitive(display.askLine))
                put("countdown", JsonPrimitive(display.countdown))
                put("grid", JsonPrimitive(display.grid))
                put("sessionBreaks", JsonPrimitive(display.sessionBreaks))
                put("legend", JsonPrimitive(display.legend))
                put("indicatorValuesOnScale", JsonPrimitive(display.indicatorValuesOnScale))
                put("scalePriceOnly", JsonPrimitive(display.scalePriceOnly))
                // The three mode fields are stored by enum name and looked up by exact,
                // case-sensitive match on decode.
                put("transform", JsonPrimitive(display.transform.name))
                put("inverted", JsonPrimitive(display.inverted))
                put("zone", JsonPrimitive(display.zone.name))
                put("baseline", JsonPrimitive(display.baseline.name))
            },
        )

    // --- decode -----------------------------------------------------------------------------

    /** Декодирует JSON в профиль; не-объект → профиль по умолчанию, битые поля → значения по умолчанию. */
    fun decode(json: JsonElement?): ChartLayoutData {
        // Any non-object input, including null or an array, yields an all-default layout with
        // empty extras.
        val obj = json as? JsonObject ?: return ChartLayoutData()
        // One default instance supplies the fallback for every field that is missing or invalid
        // below.
        val defaults = ChartLayoutData()

        // Both maps are keyed by indicator id. If two indicators share an id, the later one's
        // extras replace the earlier one's, and encode then writes the same extras for both.
        val indicatorExtras = mutableMapOf<String, Map<String, JsonElement>>()
        val paramExtras = mutableMapOf<String, Map<String, JsonElement>>()
        val indicators = (obj["indicators"] as? JsonArray)?.mapNotNull { element ->
            // Битый/неизвестный элемент молча выпадает; неизвестные ключи
            // индикатора и его `params` уходят в extras.
            decodeIndicator(element)?.let { (config, extrasObj, paramsObj) ->
                if (extrasObj.isNotEmpty()) indicatorExtras[config.id] = extrasObj
                // Empty maps are not stored, so an indicator with no unknown keys has no entry in
                // extras.
                if (paramsObj.isNotEmpty()) paramExtras[config.id] = paramsObj
                config
            }
        } ?: emptyList()

        // Read once and shared by decodeDisplay and the display extras below; a missing or
        // non-object "display" gives defaults and no extras.
        val displayObj = obj["display"] as? JsonObject
        // The assembled data goes through ChartLayoutRules.normalize before being returned, so
        // callers never see the raw decoded values.
        return ChartLayoutRules.normalize(
            ChartLayoutData(
                favoriteTimeframes = (obj["favoriteTimeframes"] as? JsonArray)
                    ?.mapNotNull { string(it)?.let { name -> Timeframe.entries.find { it.name == name } } }
                    ?.distinct()
                    ?: defaults.favoriteTimeframes,
                indicators = indicators,
                paneWeights = (obj["paneWeights"] as? JsonObject)
                    ?.mapNotNull { (k, v) ->
                        val weight = (v as? JsonPrimitive)?.takeIf { !it.isString }?.doubleOrNull
                        // Only unquoted, finite, strictly positive numbers survive. For example,
                        // {"main": 2, "rsi": "1", "macd": 0} keeps only main with a weight of 2.0.
                        // A missing or non-object paneWeights gives an empty map rather than
                        // defaults.
                        if (weight != null && weight.isFinite() && weight > 0.0) k to weight.toFloat() else null
                    }
                    ?.toMap()
                    ?: emptyMap(),
                volume = string(obj["volume"])?.let { name -> VolumeMode.entries.find { it.name == name } }
                    ?: defaults.volume,
                volumeMaLength = intOrNull(obj["volumeMaLength"])
                    ?.takeIf { it in 0..500 }
                    ?: defaults.volumeMaLength,
                extras = LayoutExtras(
                    top = obj.filterKeys { it !in TOP_KEYS },
                    display = (displayObj ?: JsonObject(emptyMap())).filterKeys { it !in DISPLAY_KEYS },
                    indicators = indicatorExtras,
                    indicatorParams = paramExtras,
                ),
                display = decodeDisplay(displayObj),
                magnet = string(obj["magnet"])?.let { name -> MagnetMode.entries.find { it.name == name } }
                    ?: defaults.magnet,
                defaultIndicators = intOrNull(obj["defaultIndicators"])
                    ?.coerceAtLeast(0)
                    ?: defaults.defaultIndicators,
            ),
        )
    }

    /**
     * Every option is read on its own, so one malformed value, such as "grid": "yes", resets just
     * grid while the others keep their stored values.
     */
    private fun decodeDisplay(obj: JsonObject?): DisplayOptions {
        val d = DisplayOptions()
        // A missing display object returns the defaults directly.
        if (obj == null) return d
        return DisplayOptions(
            askLine = bool(obj["askLine"]) ?: d.askLine,
            countdown = bool(obj["countdown"]) ?: d.countdown,
            grid = bool(obj["grid"]) ?: d.grid,
            sessionBreaks = bool(obj["sessionBreaks"]) ?: d.sessionBreaks,
            legend = bool(obj["legend"]) ?: d.legend,
            indicatorValuesOnScale =
            bool(obj["indicatorValuesOnScale"]) ?: d.indicatorValuesOnScale,
            scalePriceOnly = bool(obj["scalePriceOnly"]) ?: d.scalePriceOnly,
            transform = string(obj["transform"])?.let { PriceTransform.entries.find { t -> t.name == it } }
                ?: d.transform,
            inverted = bool(obj["inverted"]) ?: d.inverted,
            zone = string(obj["zone"])?.let { ChartZoneMode.entries.find { mode -> mode.name == it } }
                ?: d.zone,
            baseline = string(obj["baseline"])?.let { BaselineMode.entries.find { mode -> mode.name == it } }
                ?: d.baseline,
        )
    }

    /**
     * Decode одного индикатора. `null` → индикатор отброшен
     * (не объект, пустой id, нет типа, тип `VOLUME` или неизвестный реестру тип).
     * Известный тип, но битые параметры/цвет/ширина/уровень — поле сбрасывается
     * к registry-default, а не отбрасывает индикатор. Второй компонент —
     * неизвестные ключи самого индикатора, третий — ключи `params`, которых нет
     * в реестре; оба уходят в [LayoutExtras], чтобы пережить round-trip.
     */
    private fun decodeIndicator(element: JsonElement): Triple<IndicatorConfig, Map<String, JsonElement>, Map<String, JsonElement>>? {
        // Each early return below drops the whole indicator; later checks only reset single
        // fields.
        val obj = element as? JsonObject ?: return null
        // An id that is empty or whitespace only, such as "  ", is rejected because it is the key
        // for the indicator's extras.
        val id = string(obj["id"])?.takeIf { it.isNotBlank() } ?: return null
        // A missing or unquoted type also drops the indicator.
        val type = string(obj["type"]) ?: return null
        if (type == "VOLUME") return null // объём задаётся через `volume`, не индикатором
        // The registry spec decides which params and plots are recognised for this type.
        val spec = IndicatorRegistry.spec(type) ?: return null

        // Only valid known params are collected; absent or rejected ones stay out of the map.
        val params = mutableMapOf<String, ParamValue>()
        val unknownParams = mutableMapOf<String, JsonElement>()
        (obj["params"] as? JsonObject)?.forEach { (key, value) ->
            // Ключ, неизвестный registry, сохраняется в `unknownParams` как есть;
            // известный ключ с невалидным значением просто пропускается,
            // и параметр остаётся default.
            val paramSpec = spec.params.firstOrNull { p -> p.key == key }
            if (paramSpec == null) {
                // Kept verbatim, even if not a primitive, so encode can write it back unchanged.
                unknownParams[key] = value
            } else {
                // decodeParam returning null leaves the key out of params.
                decodeParam(paramSpec, value)?.let { params[key] = it }
            }
        }

        // A missing or non-object style means no plot overrides and the registry levels.
        val styleObj = obj["style"] as? JsonObject
        val plots = mutableMapOf<String, PlotStyle>()
        (styleObj?.get("plots") as? JsonObject)?.forEach { (key, value) ->
            val ps = spec.plots.firstOrNull { it.key == key } ?: return@forEach
            // Plot keys unknown to the spec, and non-object plot values, are dropped entirely
            // rather than kept as extras.
            val pObj = value as? JsonObject ?: return@forEach
            val color = string(pObj["color"])
                ?.let { name -> SeriesColor.entries.find { it.name == name } }
                ?: ps.color
            // Width must be an unquoted finite number in 0.5 to 4 inclusive. For example, 5 or "2"
            // falls back to the spec's width for that plot.
            val width = (pObj["width"] as? JsonPrimitive)?.takeIf { !it.isString }
                ?.doubleOrNull
                ?.toFloat()
                ?.takeIf { it.isFinite() && it in 0.5f..4f }
                ?: ps.widthDp
            // A missing, quoted or malformed visible flag counts as visible; only a literal false
            // hides the plot.
            val visible = bool(pObj["visible"]) != false
            plots[key] = PlotStyle(color = color, widthDp = width, visible = visible)
        }
        // Non-numeric and non-finite entries are removed before the first six are taken. An array
        // that is present but all invalid gives an empty level list, while a missing array gives
        // the spec levels.
        val levels = (styleObj?.get("levels") as? JsonArray)
            ?.mapNotNull { (it as? JsonPrimitive)?.takeIf { p -> !p.isString }?.doubleOrNull?.takeIf { v -> v.isFinite() } }
            ?.take(6)
            ?: spec.levels

        // The indicator's visible flag follows the same rule as plots, and a non-string paneId
        // becomes null.
        return Triple(
            IndicatorConfig(
                id = id,
                type = type,
                params = params,
                style = IndicatorStyle(plots = plots, levels = levels),
                visible = bool(obj["visible"]) != false,
                paneId = string(obj["paneId"]),
            ),
            obj.filterKeys { it !in INDICATOR_KEYS }, // неизвестные ключи индикатора — не теряем
            unknownParams, // чужие/неизвестные `params`-ключи уезжают в extras
        )
    }

    /**
     * Строго-типизированное чтение одного значения параметра индикатора. Битое
     * (не тот примитив, выход за границы, неизвестное перечисление, не конечное
     * число) → `null`, чтобы вызывающий откатил ровно это поле.
     */
    private fun decodeParam(spec: ParamSpec, value: JsonElement): ParamValue? {
        // Every param kind must be a JSON primitive; an object or array value is rejected
        // outright.
        val p = value as? JsonPrimitive ?: return null
        // Int values are read as Long and range-checked before narrowing, and a literal written
        // with a fraction, such as 14.0, fails parsing. Source and MA type must be quoted names
        // matching an entry exactly.
        return when (spec) {
            is IntParam -> p.takeIf { !it.isString }
                ?.longOrNull
                ?.takeIf { it in spec.min..spec.max }
                ?.let { ParamValue.IntValue(it.toInt()) }
            is DecimalParam -> p.takeIf { !it.isString }
                ?.doubleOrNull
                ?.takeIf { it.isFinite() && it >= spec.min && it <= spec.max }
                ?.let { ParamValue.DecimalValue(it) }
            is SourceParam ->
                string(p)?.let { s -> PriceSource.entries.find { it.name == s } }
                    ?.let { ParamValue.SourceValue(it) }
            is MaTypeParam ->
                string(p)?.let { s -> MaType.entries.find { it.name == s } }
                    ?.let { ParamValue.MaTypeValue(it) }
        }
    }

    /** Дефолтный [IndicatorConfig] для индикатора реестра. */
    fun defaultConfig(spec: IndicatorSpec, id: String, paneId: String? = null): IndicatorConfig =
        IndicatorConfig(
            id = id,
            type = spec.type,
            params = emptyMap(),
            style = IndicatorStyle(plots = emptyMap(), levels = spec.levels),
            visible = true,
            paneId = paneId,
        )

    // --- helpers ----------------------------------------------------------------------------

    private fun string(element: JsonElement?): String? =
        (element as? JsonPrimitive)?.takeIf { it.isString }?.content

    /**
     * Accepts only unquoted true or false; a quoted "true" or a JSON null returns null so the
     * caller uses its default.
     */
    private fun bool(element: JsonElement?): Boolean? =
        (element as? JsonPrimitive)?.takeIf { !it.isString }?.booleanOrNull

    /**
     * Rejects quoted numbers, and because the literal is parsed as an Int, a fractional or
     * out-of-range number such as 5.5 also returns null.
     */
    private fun intOrNull(element: JsonElement?): Int? =
        (element as? JsonPrimitive)?.takeIf { !it.isString }?.intOrNull

    /**
     * Resolves an enum by exact name from a quoted JSON string, returning null for unquoted values
     * or unknown names.
     */
    private inline fun <reified E : Enum<E>> enumOrNull(element: JsonElement?): E? =
        string(element)?.let { name -> enumValues<E>().find { it.name == name } }
}
