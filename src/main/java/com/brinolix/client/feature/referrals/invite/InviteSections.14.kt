package com.brinolix.client.feature.referrals.invite
