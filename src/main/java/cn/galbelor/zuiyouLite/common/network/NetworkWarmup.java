package cn.galbelor.zuiyouLite.common.network;

import cn.galbelor.base.dns.LocalDnsResolver;
import cn.galbelor.zuiyouLite.api.ApiUrls;

/**
 * Resolves the API host ahead of the first request (runs on a background thread).
 */
public class NetworkWarmup {

    public static void start() {
        String host = ApiUrls.getHost();
        int port = host.lastIndexOf(':');
        if (port > 0) {
            host = host.substring(0, port);
        }
        LocalDnsResolver.lookup(host);
    }
}
