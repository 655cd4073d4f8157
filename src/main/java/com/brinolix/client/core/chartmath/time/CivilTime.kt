/*
 * Converts between epoch days and Gregorian year, month and day using integer arithmetic only. It
 * also splits wall-clock milliseconds into day, hour and minute. Floor division and modulo keep
 * times before 1970 in the correct day.
 */
package com.brinolix.client.core.chartmath.time

/**
 * Calendar arithmetic on epoch milliseconds and epoch days (proleptic Gregorian), without
 * java.time. Values are wall-clock times in UTC layout; [ChartZone] converts to a display zone.
 */
object CivilTime {

    const val MINUTE_MS: Long = 60_000L
    const val HOUR_MS: Long = 3_600_000L
    const val DAY_MS: Long = 86_400_000L
    const val BROKER_SHIFT_MS: Long = 2L * HOUR_MS

    /** Days since 1970-01-01 for a proleptic Gregorian (year, month 1-12, day 1-31). */
    fun daysFromCivil(year: Int, month: Int, day: Int): Long {
        // January and February count as the last months of the previous year, so the leap day
        // falls at the end of the counted year.
        val y = (if (month <= 2) year - 1 else year).toLong()
        val era = Math.floorDiv(y, 400L)
        val yoe = y - era * 400L // [0, 399]
        val mp = (month + 9) % 12  // Mar=0 .. Feb=11
        val doy = (153 * mp + 2) / 5 + day - 1
        val doe = yoe * 365 + yoe / 4 - yoe / 100 + doy
        // Worked example for 1970-01-01: y=1969, era=4, yoe=369, mp=10, doy=306, doe=135080. Then
        // 4·146097 + 135080 − 719468 = 0.
        return era * 146097 + doe - 719468
    }

    /**
     * Inverse of [daysFromCivil]. Returns a packed civil date: `year * 10000 + month * 100 + day`,
     * read back with [year], [month] and [day].
     */
    fun civilFromDays(epochDay: Long): Int {
        val z = epochDay + 719468
        val era = Math.floorDiv(z, 146097L)
        val doe = z - era * 146097L // [0, 146096]
        // The divisions correct for leap days within the 400-year era so that 365 divides evenly.
        val yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365 // [0, 399]
        val year = yoe + era * 400
        val doy = doe - (365 * yoe + yoe / 4 - yoe / 100) // [0, 365]
        val mp = (5 * doy + 2) / 153 // [0, 11]
        val day = (doy - (153 * mp + 2) / 5 + 1).toInt()
        val month = (if (mp < 10) mp + 3 else mp - 9).toInt()
        // Months January and February belong to the next calendar year in this March-based count.
        val fullYear = (year + if (month <= 2) 1 else 0).toInt()
        // Example: 2024-03-05 packs to 20240305.
        return fullYear * 10000 + month * 100 + day
    }

    fun year(packed: Int): Int = packed / 10000
    fun month(packed: Int): Int = (packed / 100) % 100
    fun day(packed: Int): Int = packed % 100

    /** ISO day-of-week: 1 = Monday .. 7 = Sunday. */
    fun dayOfWeek(epochDay: Long): Int = (Math.floorMod(epochDay + 3, 7L) + 1).toInt()

    /** Day number from a wall-clock ms, not a converted real instant. */
    fun epochDay(localMs: Long): Long = Math.floorDiv(localMs, DAY_MS)

    /**
     * floorMod keeps hours in 0..23 even for negative times.
     */
    fun hourOfDay(localMs: Long): Int = (Math.floorMod(localMs, DAY_MS) / HOUR_MS).toInt()

    fun minuteOfHour(localMs: Long): Int = (Math.floorMod(localMs, HOUR_MS) / MINUTE_MS).toInt()

    /** Monday (epoch day) of the ISO week containing [epochDay]. */
    fun mondayOf(epochDay: Long): Long = epochDay - (dayOfWeek(epochDay) - 1)
}
