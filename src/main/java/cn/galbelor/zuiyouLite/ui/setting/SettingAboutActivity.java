/*
 * Shows the about screen. It has a fixed version label, three links to rule pages that open in the
 * in-app web view, a back control, and a long-press that shows the packaging channel in a toast.
 * The activity is its own click listener, so initViews must register it on each clickable view for
 * the switch in onClick to see that view.
 */
package cn.galbelor.zuiyouLite.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsania.jsbridge.JsBridgeParams;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.api.ApiUrls;
import cn.galbelor.zuiyouLite.app.AppController;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;

public class SettingAboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView versionView, communityRulesView, knowledgeRulesView, reliefRulesView;
    private ImageView logoView;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingAboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    protected void initViews() {

        logoView = (ImageView) findViewById(R.id.logo_zuiyou);
        versionView = (TextView) findViewById(R.id.tvVersion);
        communityRulesView = (TextView) findViewById(R.id.tvCommunityManageRules);
        knowledgeRulesView = (TextView) findViewById(R.id.tvKnowledgeRules);
        reliefRulesView = (TextView) findViewById(R.id.tvReliefRules);

        communityRulesView.setOnClickListener(this);
        knowledgeRulesView.setOnClickListener(this);
        reliefRulesView.setOnClickListener(this);

        // The version text is a fixed literal and is not read from the package.
        versionView.setText("V " + "1.6.8");

        findViewById(R.id.about_nav_back).setOnClickListener(this);

        findViewById(R.id.pipi_info).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ToastUtil.show("渠道：" + AppController.instance().packageChannel());
                // Returning false leaves the long press unconsumed, so the view's normal click
                // handling may still run after it.
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each rule link opens the web view with no title and with a URL passed through
        // ApiUrls.resolve. Any id not listed here is ignored.
        switch (view.getId()) {
            case R.id.about_nav_back:
                finish();
                break;
            case R.id.tvCommunityManageRules:
                WebActivity.open(this, JsBridgeParams.create(null, ApiUrls.resolve("https://$$/pp/help/rule")));
                break;
            case R.id.tvKnowledgeRules:
                WebActivity.open(this, JsBridgeParams.create(null, ApiUrls.resolve("https://$$/pp/help/knowledge")));
                break;
            case R.id.tvReliefRules:
                WebActivity.open(this, JsBridgeParams.create(null, ApiUrls.resolve("https://$$/pp/help/relief")));
                break;
        }
    }


}
