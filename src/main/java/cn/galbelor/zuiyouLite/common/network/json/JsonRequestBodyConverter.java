/*
 * Serializes a Retrofit request argument to JSON with fastjson and wraps the bytes as an OkHttp
 * request body; convert simply delegates to toRequestBody.
 */
package cn.galbelor.zuiyouLite.common.network.json;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * 将对象转为service的‘requestBody’格式
 */

public class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");
    private Type type;

    // 编码
    private Charset charset;

    @Override
    public RequestBody convert(T value) throws IOException {
        return toRequestBody(value);
    }

    /**
     * 构造器
     */
    public JsonRequestBodyConverter(Type type, Charset charset) {
        this.type = type;
        this.charset = charset;
    }

    /**
     * 转化json字符流
     */
    public RequestBody toRequestBody(T value) throws IOException {
        // The JSON string is encoded with the charset given to the constructor, then sent with the
        // fixed text/plain media type.
        String json = JSON.toJSONString(value);
        byte[] content = json.getBytes(charset);
        return RequestBody.create(mediaType, content);
    }
}
