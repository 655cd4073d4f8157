package com.brinolix.client.feature.discover.ui
