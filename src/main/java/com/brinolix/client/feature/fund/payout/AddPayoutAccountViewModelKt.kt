package com.brinolix.client.feature.fund.payout
