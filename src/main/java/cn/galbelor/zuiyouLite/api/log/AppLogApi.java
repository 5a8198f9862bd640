package cn.galbelor.zuiyouLite.api.log;

import okhttp3.aa;
import okhttp3.w;

import retrofit2.a.l;
import retrofit2.a.o;
import retrofit2.a.q;
import retrofit2.a.s;

import rx.d_2;

public interface AppLogApi {

    /**
     * Multipart upload: a file part plus a "json" part, with the key also filling the {key} path
     * segment.
     */
    @l
    @o(a = "/applog/store_runtime_log/key/{key}")
    d_2<Void> uploadKeyValueLog(@q w.b_2 part,@q(a = "json") aa body, @s(a = "key") String key);

    @l
    @o(a = "/applog/store_runtime_log")
    d_2<Void> uploadLog(@q w.b_2 part, @q(a = "json") aa body);

}
