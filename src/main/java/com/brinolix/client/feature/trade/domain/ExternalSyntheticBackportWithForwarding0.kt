package com.brinolix.client.feature.trade.domain
