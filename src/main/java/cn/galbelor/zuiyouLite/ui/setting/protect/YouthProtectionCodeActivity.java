/*
 * Password screen for youth protection, whose mode comes from the "key_protection_type" extra.
 * Mode 0 takes a new password, stores it in pendingCode and reopens itself in mode 5 to confirm
 * it. Mode 5 stores the confirmed password, which turns protection on. Every other mode works
 * against the stored password and, on success, stores an empty one, which turns protection off.
 * updateTexts only sets the title and description for the mode.
 */
package cn.galbelor.zuiyouLite.ui.setting.protect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.base.util.KeyboardUtils;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.widget.PasswordInputView;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class YouthProtectionCodeActivity extends BaseActivity {
	@BindView(R.id.ivBack) View ivBack;
	@BindView(R.id.title) TextView title;
	@BindView(R.id.description) TextView description;
	@BindView(R.id.codeInputView) PasswordInputView codeInputView;

	int protectionType = 0;
	/**
	 * Static so the first entry outlives the mode 0 instance, which finishes, and reaches the mode
	 * 5 instance that confirms it.
	 */
	static String pendingCode;

	public static void start(Context context, int type) {
		Intent intent = new Intent(context, YouthProtectionCodeActivity.class);
		intent.putExtra("key_protection_type", type);
		context.startActivity(intent);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youth_protection_code);
		ButterKnife.bind(this);

		protectionType = getIntent().getIntExtra("key_protection_type", -1);
		if (protectionType == -1) {
			finish();
		}

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});

		String savedPassword;
		// Mode 5 hands setup the entry from mode 0 in place of the stored password.
		if (protectionType == 5) {
			savedPassword = pendingCode;
		} else {
			savedPassword = YouthProtectionHelper.getSavedPassword();
		}
		codeInputView.setup(savedPassword, new PasswordInputView.PasswordInputListener() {
			@Override public void onPasswordWrong(String value1, String value2) {
				ToastUtil.show("密码错误，请重试");
				codeInputView.setText("");
			}

			@Override public void onPasswordCorrect(String password) {
				// In any mode but 5 the existing password was entered, so saving an empty string
				// disables protection; savePassword also restarts the usage count.
				if (protectionType != 5) {
					YouthProtectionHelper.savePassword("");

					finish();
				} else {
					YouthProtectionHelper.savePassword(password);

					finish();
				}
			}

			@Override public void onPasswordSet(String value) {
				// Only mode 0 acts on a newly set value, and other modes ignore it.
				if (protectionType == 0) {
					pendingCode = value;
					start(YouthProtectionCodeActivity.this, 5);

					finish();
				}
			}
		});

		updateTexts(protectionType);
	}

	private void updateTexts(int protectionType) {
		switch (protectionType) {
			case 0: {
				title.setText("设置密码");

				description.setText("开始青少年模式，需要设置独立密码，用于解锁该模式，请牢记该密码");
				break;
			}
			case 1: {
				title.setText("输入密码");

				description.setVisibility(View.INVISIBLE);
				break;
			}
			case 2:
			case 3:
			case 4:
			case 7: {
				title.setText("输入青少年模式密码");

				description.setText("此设备已开启青少年模式，退出登录前，请先输入青少年模式密码");
				break;
			}
			case 5: {
				title.setText("确认密码");

				description.setVisibility(View.INVISIBLE);
				break;
			}
			case 6: {
				title.setText("输入青少年模式密码");

				description.setText("今日使用超过60分钟，请输入青少年模式密码，才可以继续使用");
				break;
			}
		}
	}

	@Override protected void onResume() {
		super.onResume();

		// auto focus to open keyboard
		AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
			@Override public void call() {
				if (codeInputView != null) {
					codeInputView.setFocusable(true);
					codeInputView.requestFocus();
					KeyboardUtils.showSoftInput(codeInputView, YouthProtectionCodeActivity.this);
				}
			}
		}, 100, TimeUnit.MILLISECONDS);
	}
}
