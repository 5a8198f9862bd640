/*
 * Checks TLS certificates with the platform default verifier, but for hosts that
 * LocalDnsResolver.isIpHost accepts it matches the certificate against one fixed service name
 * instead of the host string.
 */
package cn.galbelor.zuiyouLite.common.network.custom;

import cn.galbelor.base.dns.LocalDnsResolver;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class ZuiyouHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String host, SSLSession sslSession) {
        HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // 命中的主机统一按固定域名校验，其余按原主机名校验
        if (LocalDnsResolver.isIpHost(host)) {
            return defaultVerifier.verify("service-host.example", sslSession);
        } else {
            return defaultVerifier.verify(host, sslSession);
        }
    }
}
