package cn.galbelor.zuiyouLite.ui.login;

import android.app.Activity;
import android.content.Intent;

/**
 * Identity verification asked for by an action: binding a phone number with an SMS code.
 */
public class VerifyIdentificationActivity extends InputPhoneNumberActivity {

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, VerifyIdentificationActivity.class);
        intent.putExtra("VerifyCodeType", "bind");
        activity.startActivity(intent);
    }
}
