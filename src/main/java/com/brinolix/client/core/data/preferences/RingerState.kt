package com.brinolix.client.core.data.preferences

/** Текущее состояние звонка устройства. */
enum class RingerState { NORMAL, VIBRATE, SILENT }
