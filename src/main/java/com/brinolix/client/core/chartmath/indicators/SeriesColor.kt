package com.brinolix.client.core.chartmath.indicators

/** A role-based series color. */
enum class SeriesColor { S1, S2, S3, S4, S5, S6, S7, S8, UP, DOWN }
