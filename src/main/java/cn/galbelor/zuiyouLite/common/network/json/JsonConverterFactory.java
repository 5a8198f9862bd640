package cn.galbelor.zuiyouLite.common.network.json;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * json数据转换类
 */
public class JsonConverterFactory extends Converter.Factory {

    // 编码
    private static final Charset defaultCharset = Charset.forName("UTF-8");
    private Charset charset;

    /**
     * default, UTF-8
     */
    public static JsonConverterFactory createDefault() {
        // The charset given here is used for request bodies by every converter this factory
        // creates.
        return create(defaultCharset);
    }

    /**
     * factory method
     */
    public static JsonConverterFactory create(Charset charset) {
        return new JsonConverterFactory(charset);
    }


    // 构造器
    public JsonConverterFactory(Charset charset) {
        this.charset = charset;
    }


    /**
     * Returns a {@link Converter} that serializes values of {@code type} into JSON request bodies.
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Never returns null, so Retrofit uses this converter for every body parameter of any
        // type, and factories registered after this one are not reached for request bodies.
        return new JsonRequestBodyConverter(type, charset);
    }

    /**
     * Returns a {@link Converter} for {@link ResponseBody} to {@code type}.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Every type gets the JSON converter; no type is declined.
        return new JsonResponseBodyConverter(type, charset);
    }
}
