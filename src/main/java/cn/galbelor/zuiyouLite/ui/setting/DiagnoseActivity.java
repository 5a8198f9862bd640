/*
 * Runs a network diagnosis against the API host, then a test fetch of the recommend feed, and adds
 * every step to one growing log shown on screen. Tapping the check button hides it and starts the
 * diagnosis service, with this activity as the listener. Step logs arrive through
 * OnNetDiagnoUpdated. OnNetDiagnoFinished reopens the guard and sends the feed request. resultText
 * is the shared log: each callback appends to it and then redraws resultView. onDestroy stops the
 * service and cancels the feed subscription.
 */
package cn.galbelor.zuiyouLite.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.api.post.PostListApi;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.json.post.RecommendPostListJson;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;

import com.netease.LDNetDiagnoService.LDNetDiagnoService;

import rx.Subscriber;
import rx.Subscription;

public class DiagnoseActivity extends BaseActivity implements com.netease.LDNetDiagnoService.LDNetDiagnoListener {
    private LDNetDiagnoService diagnoseService;
    private String resultText;
    private TextView resultView;
    private Subscription recommendSubscription;
    /**
     * Blocks a second run while one is in progress; only OnNetDiagnoFinished clears it.
     */
    private boolean checking = false;

    public static void start(Context context) {
        context.startActivity(new Intent(context, DiagnoseActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnose);
        findViewById(R.id.btn_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button stops it from being tapped again on this screen, while the
                // checking flag guards startDiagnose itself.
                v.setVisibility(View.GONE);
                startDiagnose();
            }
        });
        resultView = (TextView) findViewById(R.id.tv_diagnose_result);
    }

    private void startDiagnose() {
        if (!checking) {
            checking = true;
            // Resetting the log means a new run never shows text left over from an earlier one.
            resultText = "";
            diagnoseService = new LDNetDiagnoService(getApplicationContext(),
                    String.valueOf("16800"),
                    "皮皮搞笑",
                    "1.6.8",
                    String.valueOf(CacheConfig.getAccountHelper().getUserId()),
                    AppController.instance().deviceID(),
                    ApiUrls.getHost(),
                    "",
                    "",
                    "",
                    "",
                    this);
            diagnoseService.setIfUseJNICTrace(true);
            // Progress and completion come back through the listener methods below, and each of
            // them redraws resultView.
            diagnoseService.startNetDiagnosis();
        }
    }

    @Override
    public void OnNetDiagnoFinished(String vendorIP) {
        resultText += "\n " + "开始测试推荐接口";
        resultView.setText(resultText);
        checking = false;
        // observeOn the main thread is needed because every callback writes to resultView. The
        // subscription is kept so that onDestroy can cancel it.
        recommendSubscription = new PostListApi().fetchRecommend("index", 0, "推荐", "down").observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                resultText += "\n recommend error:" + e.getMessage();
                resultView.setText(resultText);
            }

            @Override
            public void onNext(Object o) {
                handleRecommend((RecommendPostListJson) o);
            }

            public void handleRecommend(RecommendPostListJson data) {
                // A null response, a null list and an empty list all give the same empty message.
                // A list of 20 posts appends the count 20.
                if (data != null && data.jsonArray != null && data.jsonArray.size() > 0) {
                    resultText += "\n 推荐结果：" + data.jsonArray.size();
                    resultView.setText(resultText);
                } else {
                    resultText += "\n 推荐结果为空";
                    resultView.setText(resultText);
                }
            }
        });
    }

    @Override
    public void OnNetDiagnoUpdated(String currentStepLog) {
        // Step logs are appended exactly as the service sends them, and no separator is added
        // here.
        resultText += currentStepLog;
        resultView.setText(resultText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (diagnoseService != null) {
            diagnoseService.stopNetDialogsis();
        }
        // Dropping the subscription stops feed results from reaching the views after the screen is
        // destroyed.
        if (recommendSubscription != null) {
            recommendSubscription.unsubscribe();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
