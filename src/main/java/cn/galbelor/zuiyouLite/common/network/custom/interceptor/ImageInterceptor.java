/*
 * Measures image requests for CDN diagnosis when CDNDiagnosisManager chooses to sample the "image"
 * category, and otherwise passes the request straight through. For a sampled request it resolves
 * the host's local DNS addresses, proceeds down the chain, and fills an ImageInterceptData with
 * timings relative to a start time, the HTTP code and any errors. The data is turned into JSON by
 * toJsonObject and handed to addDiagnosisData under "image" after a response and after a timeout
 * or connect failure. The response or exception reaches the caller unchanged.
 */
package cn.galbelor.zuiyouLite.common.network.custom.interceptor;

import android.text.TextUtils;

import cn.galbelor.base.dns.LocalDnsResolver;
import cn.galbelor.zuiyouLite.api.abtest.CDNDiagnosisManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ImageInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!CDNDiagnosisManager.getInstance().shouldSample("image")) {
            return chain.proceed(chain.request());
        } else {
            ImageInterceptData interceptData = new ImageInterceptData();
            Request realRequest = chain.request();
            Response realResponse;
            // startTime is taken before the DNS lookup, so connect_ts and response_ts also include
            // the time the lookup took.
            interceptData.startTime = System.currentTimeMillis();
            interceptData.url = realRequest.url().toString();
            interceptData.localDnsIps = LocalDnsResolver.lookup(realRequest.url().host());
            try {
                realResponse = chain.proceed(realRequest);
                // Both timings are offsets from startTime: with start 1000, request sent at 1040
                // and response received at 1200, connect_ts is 40 and response_ts is 200.
                interceptData.connectTs = realResponse.sentRequestAtMillis() - interceptData.startTime;
                interceptData.responseTs = realResponse.receivedResponseAtMillis() - interceptData.startTime;
                interceptData.httpCode = realResponse.code();
                // Any response counts as a successful connection, even when its status or content
                // type is then flagged as an error below.
                interceptData.connectState = 0;

                if (!realResponse.isSuccessful()) {
                    interceptData.addError("ResponseCodeException");
                }
                String header = realResponse.header("Content-Type");
                // A missing Content-Type, or one not starting with "image", is flagged; a failed
                // status plus a bad type gives the error text "ResponseCodeException | TypeError".
                if (TextUtils.isEmpty(header) || !header.startsWith("image")) {
                    interceptData.addError("TypeError");
                }
            } catch (IOException e) {
                if (e instanceof SocketTimeoutException) {
                    interceptData.addError("TimeOutException");
                    interceptData.connectState = 1;
                }
                if (e instanceof ConnectException) {
                    interceptData.addError("ConnectException");
                    interceptData.connectState = 1;
                }
                // The exception is rethrown so the caller still sees the failure. Timeouts and
                // connect failures are reported before it is rethrown.
                if (interceptData.connectState == 1) {
                    CDNDiagnosisManager.getInstance().addDiagnosisData("image", interceptData.toJsonObject());
                }
                // IOExceptions that are neither timeouts nor connect failures are rethrown without
                // any diagnosis data being sent.
                throw e;
            } catch (Exception e2) {
                // Non-IO exceptions mark the data as failed and are rethrown; this path does not
                // call addDiagnosisData.
                interceptData.addError("Exception");
                interceptData.connectState = 1;
                throw e2;
            }
            CDNDiagnosisManager.getInstance().addDiagnosisData("image", interceptData.toJsonObject());
            return realResponse;
        }
    }

    /**
     * Holder for one sampled request; its fields are package-private and written directly by
     * intercept.
     */
    public static class ImageInterceptData {
        String url;
        int httpCode;
        List<String> localDnsIps;
        long responseTs;
        int connectState; //连接状态；1-失败 0-成功
        long connectTs;//连接时间
        /**
         * Reported as "ct".
         */
        long startTime;
        StringBuilder errors = new StringBuilder();

        ImageInterceptData() {
        }

        /**
         * Adds the " | " separator only when an error has already been recorded, so a single error
         * carries no separator.
         */
        void addError(String error) {
            if (!TextUtils.isEmpty(errors)){
                errors.append(" | ");
            }
            errors.append(error);
        }

        JSONObject toJsonObject() {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("connect_ts", connectTs);
            jsonObject.put("connect_state", connectState);
            jsonObject.put("http_code", httpCode);
            jsonObject.put("response_ts", responseTs);
            jsonObject.put("url", url);
            jsonObject.put("ct", startTime);
            // error and local_dns_ips are left out of the JSON, rather than written empty, when
            // there is nothing to report.
            if (!TextUtils.isEmpty(errors)) {
                jsonObject.put("error", errors.toString());
            }
            if (localDnsIps != null && !localDnsIps.isEmpty()) {
                JSONArray array = new JSONArray();
                array.addAll(localDnsIps);
                jsonObject.put("local_dns_ips", array);
            }
            return jsonObject;
        }

        @Override
        public String toString() {
            // Lists the IPs comma-separated inside brackets, giving "[ a, b ]" for two addresses
            // and "[  ]" when there are none.
            StringBuilder ipStr = new StringBuilder();
            ipStr.append("[ ");
            if (localDnsIps != null && !localDnsIps.isEmpty()) {
                for (int i = 0; i < localDnsIps.size(); i++) {
                    ipStr.append(localDnsIps.get(i));
                    if (i < localDnsIps.size() - 1) {
                        ipStr.append(", ");
                    }
                }
            }
            ipStr.append(" ]");
            return "ImageInterceptData  connect_ts \uff1a" + connectTs + " \uff0cconnect_state \uff1a" + connectState
                    + " \uff0cct \uff1a" + startTime + " \uff0cerror \uff1a" + errors.toString() + " \uff0chttp_code \uff1a"
                    + httpCode + " \uff0clocal_dns_ips \uff1a" + ipStr + " \uff0cresponse_ts \uff1a" + responseTs
                    + " \uff0curl \uff1a" + url;
        }
    }
}
