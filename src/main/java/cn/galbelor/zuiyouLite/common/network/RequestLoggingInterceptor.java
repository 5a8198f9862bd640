/*
 * Times each request and logs its outcome through RequestLogger. Failures are coded as -1 for an
 * IOException, -2 for a missing body, or the HTTP status for an unsuccessful response. On success
 * the content type and length are logged.
 */
package cn.galbelor.zuiyouLite.common.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestLoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestLogger requestLogger = RequestLogger.create(request.url().toString(), request.method());
        requestLogger.start();
        Response response;
        try {
            // On IOException the failure is logged and the same exception is rethrown, so the rest
            // of the chain still sees it.
            response = chain.proceed(request);
        } catch (IOException e) {
            requestLogger.finishWithError(-1, String.valueOf(e));
            requestLogger.log();
            throw e;
        }
        requestLogger.markResponse();
        // Only the body's type and length are read, not its bytes, so the response goes back to
        // the caller unconsumed.
        ResponseBody body = response.body();
        if (body != null) {
            String message = response.message();
            int code = response.code();
            if (response.isSuccessful()) {
                // contentLength can be -1 when it is unknown; RequestLogger then prints no OK
                // details.
                requestLogger.setContentType(body.contentType()).finishWithLength(body.contentLength());
            } else {
                requestLogger.finishWithError(code, message);
            }
        } else {
            requestLogger.finishWithError(-2, "No ResponseBody");
        }
        requestLogger.log();
        return response;
    }
}
