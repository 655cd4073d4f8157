package com.brinolix.client.feature.auth.tour

/** Какой экран нужно показать для текущего шага экскурсии. */
enum class TourScreen { QUOTES, MENU }
