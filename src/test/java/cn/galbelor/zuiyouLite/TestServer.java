package cn.galbelor.zuiyouLite;

import cn.galbelor.zuiyouLite.server.StandInServer;

import java.io.IOException;

/**
 * The stand-in server for the whole run: started once, before the app is created (call it from @BeforeClass), and
 * named by the "api.base_url" property that ApiUrls reads, so the app's start-up requests and its singletons all
 * reach the same server. Every test shares one Robolectric sandbox (robolectric.properties), so this is one server.
 */
public final class TestServer {
    private static StandInServer server;

    private TestServer() {
    }

    public static synchronized StandInServer get() throws IOException {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("api.base_url", server.baseUrl());
        }
        return server;
    }
}
