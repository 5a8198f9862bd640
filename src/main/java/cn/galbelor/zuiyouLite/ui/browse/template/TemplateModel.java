/*
 * ViewModel that fetches the template config through ConfigApi and gives the caller a map from
 * group title to its list of texts. The request is subscribed on the io scheduler and observed on
 * the main thread. Because map comes after observeOn, toTagMap also runs on the main thread. Each
 * emitted config leads to one callback: onSuccess for a non-empty map, onFailure for an empty one.
 * An error is passed to ErrorReporter and then leads to onFailure.
 */
package cn.galbelor.zuiyouLite.ui.browse.template;

import android.arch.lifecycle.ViewModel;

import cn.galbelor.zuiyouLite.api.config.ConfigApi;
import cn.galbelor.zuiyouLite.app.ErrorReporter;
import cn.galbelor.zuiyouLite.json.TemplateConfigJson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.annotation.Nonnull;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TemplateModel extends ViewModel {

    public interface LoadCallback {
        void onSuccess(HashMap<String, List<String>> result);

        void onFailure();
    }

    private ConfigApi configApi = new ConfigApi();

    void loadTemplates(@Nonnull LoadCallback callback) {
        configApi.fetchTemplate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<TemplateConfigJson, HashMap<String, List<String>>>() {
                    @Override
                    public HashMap<String, List<String>> call(TemplateConfigJson templateConfigJson) {
                        return toTagMap(templateConfigJson);
                    }
                })
                .subscribe(new Action1<HashMap<String, List<String>>>() {
                       @Override
                       public void call(HashMap<String, List<String>> bannerValueList) {
                           handleResult(bannerValueList);
                       }

                       private void handleResult(HashMap<String, List<String>> bannerValueList) {
                           // A config with no titled groups counts as a failure for the caller,
                           // the same as a request error.
                           if (bannerValueList == null || bannerValueList.size() == 0) {
                               callback.onFailure();
                           } else {
                               callback.onSuccess(bannerValueList);
                           }
                       }
                   },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                handleError(throwable);
                            }

                            private void handleError(Throwable throwable) {
                                // The error is reported before the caller is told, and the caller
                                // sees the same onFailure as for an empty result.
                                ErrorReporter.report(throwable);
                                callback.onFailure();
                            }
                        });
    }

    /**
     * TemplateConfigJson转换为<title, items>，便于显示
     */
    private HashMap<String, List<String>> toTagMap(TemplateConfigJson json) {
        // A LinkedHashMap keeps bannerList order, so the first titled entry becomes the group the
        // activity selects first.
        HashMap<String, List<String>> result = new LinkedHashMap<>();
        if (json == null || json.bannerList == null || json.bannerList.isEmpty()) {
            return result;
        }
        for (TemplateConfigJson.BannerValue item : json.bannerList) {
            // Untitled entries are skipped. A repeated title keeps its first position, but its
            // later itemList replaces the earlier one: bannerList [A:[x], B:[y], A:[z]] gives
            // {A:[z], B:[y]}.
            if (item.title == null) {
                continue;
            }
            // itemList is stored as is and may be null or empty.
            result.put(item.title, item.itemList);
        }
        return result;
    }
}
