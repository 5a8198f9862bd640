/*
 * Hook that may rewrite each outgoing okhttp Request before it is sent.
 */
package cn.galbelor.zuiyouLite.common.network;

import okhttp3.Request;

public interface RequestModifier {
    Request modify(Request request);
}
