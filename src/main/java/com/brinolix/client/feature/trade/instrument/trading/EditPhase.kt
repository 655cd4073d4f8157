package com.brinolix.client.feature.trade.instrument.trading

/** Фаза ручной правки уровня: подтверждение, отправка, применено. */
enum class EditPhase { CONFIRM, SENDING, APPLIED }
