package com.brinolix.client.core.network;

public final class R {
    private R() {
    }
}
