package com.brinolix.client.feature.trade.prochart
