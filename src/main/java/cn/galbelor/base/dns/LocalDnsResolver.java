/*
 * Static helpers over the platform resolver and ConnectivityManager: lookup turns a host name into
 * address strings, and isIpHost tells a literal address from a name. The two network checks share
 * activeNetwork, which yields null for a null context or a missing service.
 */
package cn.galbelor.base.dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Host lookups and network state for the HTTP layer.
 */
public class LocalDnsResolver {
    /**
     * Matches by shape: four dot-separated groups of one to three digits.
     */
    private static final Pattern IPV4 = Pattern.compile("^(\\d{1,3})(\\.\\d{1,3}){3}$");

    /**
     * The addresses of host, empty when it does not resolve.
     */
    public static List<String> lookup(String host) {
        List<String> ips = new ArrayList<>();
        if (host == null || host.length() == 0) {
            return ips;
        }
        try {
            // getAllByName returns a literal address as it is, so an IP host gives a one-element
            // list without a query.
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.add(address.getHostAddress());
            }
        } catch (UnknownHostException ignore) {
        }
        return ips;
    }

    public static boolean isIpHost(String host) {
        // Any colon is taken to mark an IPv6 literal.
        return host != null && (IPV4.matcher(host).matches() || host.contains(":"));
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True on Wi-Fi.
     */
    public static boolean isEnabled(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Counts as Wi-Fi only while connected; a connected mobile network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
