package com.brinolix.client.core.chartmath.rating

/** Which of the rating's two categories an indicator votes in. */
enum class RatingGroupKind { MOVING_AVERAGES, OSCILLATORS }
