package com.brinolix.client.core.model
