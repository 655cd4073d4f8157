package com.brinolix.client.feature.discover.calendar

/** Bottom sheets of the economic calendar. */
internal enum class CalendarSheet { PERIOD, IMPACT, COUNTRIES }
