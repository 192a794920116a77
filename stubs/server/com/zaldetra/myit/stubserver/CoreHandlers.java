package com.zaldetra.myit.stubserver;

/**
 * Server stand-in, part "core": the endpoints of this part (see StubServer's header for the routing
 * API). Seed data: seed.json, key "core" (server.state("core")).
 */
public final class CoreHandlers {

    private CoreHandlers() {
    }

    static void register(StubServer server) {
    }
}
