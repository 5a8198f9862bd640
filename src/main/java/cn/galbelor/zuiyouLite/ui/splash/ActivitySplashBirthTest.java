/*
 * Full-screen birthday test screen that inflates its layout and then sets the fullscreen window
 * flag so the status bar is hidden.
 */
package cn.galbelor.zuiyouLite.ui.splash;

import android.os.Bundle;
import android.view.WindowManager;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;

/**
 * 生日测试页面
 */

public class ActivitySplashBirthTest extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_birth_test);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
