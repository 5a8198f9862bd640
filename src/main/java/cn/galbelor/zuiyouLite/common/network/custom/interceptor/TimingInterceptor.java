/*
 * Times sampled API calls passing through the OkHttp chain and reports them to CDNDiagnosisManager
 * under the "api" key. intercept records the start time, URL and local DNS answers in an
 * InterceptData, then proceeds. Afterwards it fills in timings, status code and error labels, and
 * toJson turns the record into the report payload. Unsampled calls pass straight through.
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

public class TimingInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // The sampling check comes first, so unsampled calls pay for no DNS lookup or timing work.
        if (!CDNDiagnosisManager.getInstance().shouldSample("api")) {
            return chain.proceed(chain.request());
        }

        InterceptData data = new InterceptData();
        Request request = chain.request();
        data.startTime = System.currentTimeMillis();
        data.url = request.url().toString();
        // Looked up before proceeding; a null or empty result is simply left out of the JSON.
        data.localDnsIps = LocalDnsResolver.lookup(request.url().host());

        Response response;

        try {
            response = chain.proceed(request);

            // Both timings are offsets from startTime in milliseconds: with a start of 1000, the
            // request sent at 1030 and the response received at 1250, connect_ts is 30 and
            // response_ts is 250.
            data.connectTs = response.sentRequestAtMillis() - data.startTime;
            data.responseTs = response.receivedResponseAtMillis() - data.startTime;
            data.httpCode = response.code();
            data.connectState = 0;

            // When isSuccessful() is false the call still counts as connected and is reported, with
            // ResponseCodeException noted.
            if (!response.isSuccessful()) {
                data.addError("ResponseCodeException");
            }
        } catch (IOException ioe) {
            // connectState 1 marks a failed connection; IOException subtypes other than these two
            // leave it at 0 and add no error label.
            if (ioe instanceof SocketTimeoutException) {
                data.addError("TimeOutException");
                data.connectState = 1;
            }

            if (ioe instanceof ConnectException) {
                data.addError("ConnectException");
                data.connectState = 1;
            }

            // Rethrowing here skips the report below, so only calls that return a response are
            // recorded.
            throw ioe;
        } catch (Exception e) {
            data.addError("Exception");
            data.connectState = 1;

            throw e;
        }

        CDNDiagnosisManager.getInstance().addDiagnosisData("api", data.toJson());

        return response;
    }

    public static class InterceptData {
        long startTime;
        long connectTs;
        int connectState;
        StringBuilder errors = new StringBuilder();
        int httpCode;
        List<String> localDnsIps;
        long responseTs;
        String url;

        InterceptData() {
        }

        /**
         * Joins labels with " | ", so adding a second label after "TimeOutException" gives
         * "TimeOutException | ConnectException".
         */
        void addError(String error) {
            if (!TextUtils.isEmpty(errors)) {
                errors.append(" | ");
            }

            errors.append(error);
        }

        JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("connect_ts", connectTs);
            jsonObject.put("connect_state", connectState);
            jsonObject.put("http_code", httpCode);
            jsonObject.put("response_ts", responseTs);
            jsonObject.put("url", url);
            jsonObject.put("ct", startTime);

            // The error key appears only when a label was added, and local_dns_ips appears only
            // for a non-empty list.
            if (!TextUtils.isEmpty(errors)) {
                jsonObject.put("error", errors.toString());
            }

            if (localDnsIps != null && !localDnsIps.isEmpty()) {
                JSONArray ipJsonArray = new JSONArray();
                ipJsonArray.addAll(localDnsIps);
                jsonObject.put("local_dns_ips", ipJsonArray);
            }

            return jsonObject;
        }

        @Override
        public String toString() {
            // Builds a bracketed list: entries a and b give "[ a, b ]", and a null or empty list
            // gives "[  ]".
            StringBuilder ipListStr = new StringBuilder("[ ");
            if (localDnsIps != null && !localDnsIps.isEmpty()) {
                for (int i = 0; i < localDnsIps.size(); i++) {
                    ipListStr.append(localDnsIps.get(i));

                    if (i < localDnsIps.size() - 1) {
                        ipListStr.append(", ");
                    }
                }
            }
            ipListStr.append(" ]");

            return "ImageInterceptData " +
                    " connect_ts ：" + connectTs +
                    " ，connect_state ：" + connectState +
                    " ，ct ：" + startTime +
                    " ，error ：" + errors.toString() +
                    " ，http_code ：" + httpCode +
                    " ，local_dns_ips ：" + ipListStr +
                    " ，response_ts ：" + responseTs +
                    " ，url ：" + url;
        }
    }
}
