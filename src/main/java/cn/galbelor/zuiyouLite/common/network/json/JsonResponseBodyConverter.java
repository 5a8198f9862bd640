/*
 * Turns a Retrofit response body into an object of the target type by reading it fully as a string
 * and parsing it with fastjson; convert delegates to fromResponseBody.
 */
package cn.galbelor.zuiyouLite.common.network.json;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 将Response的数据转化为自己想要框架
 */

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    // 转化的内容
    private Type type;

    // 字符流编码
    private Charset charset;


    /**
     * 从响应流转化为对象
     */
    @Override
    public T convert(ResponseBody value) throws IOException {
        return fromResponseBody(value);
    }


    /**
     * 构造器
     */
    public JsonResponseBodyConverter() {
    }

    /**
     * 构造
     */
    public JsonResponseBodyConverter(Type type, Charset charset) {
        this.type = type;
        this.charset = charset;
    }

    /**
     * 解析响应流
     */
    public T fromResponseBody(ResponseBody value) throws IOException {
        try {
            // The whole body is buffered in memory before parsing starts.
            return JSON.parseObject(value.string(), type);
        } finally {
            // Closing in finally releases the body even when reading or parsing throws.
            value.close();
        }
    }
}
