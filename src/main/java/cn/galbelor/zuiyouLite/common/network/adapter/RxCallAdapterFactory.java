package cn.galbelor.zuiyouLite.common.network.adapter;

import cn.galbelor.zuiyouLite.common.network.NetworkCallback;
import cn.galbelor.zuiyouLite.common.network.custom.exception.ClientErrorException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Runs service calls returning Observable on the given scheduler. Every raw response goes to the
 * callback's onSuccess, every failure to its onError. A non-2xx answer whose JSON body carries an
 * int "ret" becomes ClientErrorException(ret, msg, data); any other non-2xx answer HttpException.
 */
public class RxCallAdapterFactory extends CallAdapter.Factory {

    private final Scheduler scheduler;
    private final NetworkCallback callback;

    private RxCallAdapterFactory(Scheduler scheduler, NetworkCallback callback) {
        this.scheduler = scheduler;
        this.callback = callback;
    }

    public static RxCallAdapterFactory create(Scheduler scheduler, NetworkCallback callback) {
        return new RxCallAdapterFactory(scheduler, callback);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("Observable return type must be parameterized");
        }
        return new RxCallAdapter<>(getParameterUpperBound(0, (ParameterizedType) returnType));
    }

    /**
     * Reads the error answer of a non-2xx response.
     */
    static Throwable toError(Response<?> response) {
        String text = null;
        try {
            if (response.errorBody() != null) {
                text = response.errorBody().string();
            }
        } catch (Exception e) {
            // no body to read
        }
        try {
            Object parsed = text == null ? null : JSON.parse(text);
            if (parsed instanceof JSONObject && ((JSONObject) parsed).get("ret") instanceof Integer) {
                JSONObject body = (JSONObject) parsed;
                JSONObject data = body.getJSONObject("data");
                return new ClientErrorException(body.getIntValue("ret"), body.getString("msg"),
                        data == null ? null : new org.json.JSONObject(data.toJSONString()));
            }
        } catch (Exception e) {
            // not an error answer of the server
        }
        return new HttpException(response);
    }

    private final class RxCallAdapter<R> implements CallAdapter<R, Observable<R>> {

        private final Type responseType;

        RxCallAdapter(Type responseType) {
            this.responseType = responseType;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public Observable<R> adapt(final Call<R> originalCall) {
            return Observable.unsafeCreate(new Observable.OnSubscribe<R>() {
                @Override
                public void call(Subscriber<? super R> subscriber) {
                    final Call<R> call = originalCall.clone();
                    subscriber.add(Subscriptions.create(new Action0() {
                        @Override
                        public void call() {
                            call.cancel();
                        }
                    }));
                    Response<R> response;
                    try {
                        response = call.execute();
                    } catch (Throwable t) {
                        callback.onError(t);
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(t);
                        }
                        return;
                    }
                    callback.onSuccess(response.raw());
                    if (subscriber.isUnsubscribed()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        subscriber.onNext(response.body());
                        subscriber.onCompleted();
                    } else {
                        Throwable error = toError(response);
                        callback.onError(error);
                        subscriber.onError(error);
                    }
                }
            }).subscribeOn(scheduler);
        }
    }
}
