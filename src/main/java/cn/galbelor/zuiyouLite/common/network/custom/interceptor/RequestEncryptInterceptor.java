/*
 * For POST requests whose body is text/plain or JSON, reads the body as UTF-8 and passes the URL
 * and body to NetCrypto.encrypt, then rebuilds the request with the returned string as its URL
 * while keeping the original body. Other methods or content types, an empty body, or a failed
 * encryption leave the request unchanged before it proceeds down the chain.
 */
package cn.galbelor.zuiyouLite.common.network.custom.interceptor;

import android.text.TextUtils;

import cn.galbelor.zuiyouLite.common.network.NetCrypto;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class RequestEncryptInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.method().equalsIgnoreCase("post")) {
            RequestBody body = request.body();
            MediaType mediaType = body.contentType();
            if (body != null && mediaType != null && (mediaType.toString().contains("text/plain") || mediaType.toString().contains("application/json"))) {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                String src = buffer.readUtf8();
                if (!TextUtils.isEmpty(src)) {
                    try {
                        String encrypt = NetCrypto.encrypt(request.url().toString(), src);
                        request = request.newBuilder().url(encrypt).build();
                    } catch (Exception e) {
                        // A failure only prints the stack trace, so the request goes out with its
                        // original URL.
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
        return chain.proceed(request);
    }
}
