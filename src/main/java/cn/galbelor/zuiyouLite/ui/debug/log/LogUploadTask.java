/*
 * Collects client environment info and uploads it, tagged with the command's opid. execute builds
 * an Rx chain that starts from the app context. The chain turns ClientInfo's string form into JSON
 * and sends it with LogApi.uploadClientEnv2, with the work subscribed on the IO scheduler.
 * Outcomes are only logged under "RuntimeLog", and execute returns before the upload ends.
 */
package cn.galbelor.zuiyouLite.ui.debug.log;

import android.content.Context;
import android.text.TextUtils;

import cn.galbelor.base.BaseApplication;
import cn.galbelor.zuiyouLite.api.log.LogApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvevio.components.log.Logger;
import com.solvevio.components.log.info.ClientInfo;

import rx.functions.Func1;
import rx.Observable;
import rx.Observer;

public class LogUploadTask implements LogCollectTask {

    /**
     * Only its opid is read, to label the upload.
     */
    private LogCommand command;

    public LogUploadTask(LogCommand command) {
        this.command = command;
    }

    @Override
    public void execute() {
        Observable.just(BaseApplication.getAppContext())
                .map(new Func1<Context, JSONObject>() {
                    @Override
                    public JSONObject call(Context context) {
                        // The collected info is reparsed as JSON, so its string form must be a
                        // JSON object. If it is not, the exception thrown inside map reaches
                        // onError rather than the caller.
                        String envInfoStr = ClientInfo.collect(context).toString();
                        return JSON.parseObject(envInfoStr);
                    }
                })
                .flatMap(new Func1<JSONObject, Observable<String>>() {
                    @Override
                    public Observable<String> call(JSONObject envInfo) {
                        return LogApi.uploadClientEnv2(envInfo, command.opid);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures from collecting, parsing or uploading are logged only and never
                        // reported back to the server.
                        Logger.e("RuntimeLog", e);
                    }

                    @Override
                    public void onNext(String s) {
                        handleResult(s);
                    }

                    void handleResult(String result) {
                        // Both empty and non-empty responses count as success; the body is
                        // appended to the log line only when present.
                        if (TextUtils.isEmpty(result)) {
                            Logger.info("RuntimeLog", "upload success ");
                        } else {
                            Logger.info("RuntimeLog", "upload success " + result);
                        }
                    }
                });
    }
}
