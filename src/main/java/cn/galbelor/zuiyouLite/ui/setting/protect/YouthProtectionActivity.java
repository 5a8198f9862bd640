/*
 * Shows the youth-protection status screen and sends its button to the password screen. The
 * integer extra "key_protection_type" picks the layout: 0 is off, 1 is on, 2 and 3 are notices
 * about blocked features, and 4 is the night lockout. start derives 0 or 1 from whether a password
 * is stored, while startWithType passes any value through. onCreate reads the type and draws it,
 * onResume corrects it after a visit to the password screen, and in type 4 both the hidden back
 * arrow and onBackPressed keep the screen up.
 */
package cn.galbelor.zuiyouLite.ui.setting.protect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import skin.core.ThemeManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;

public class YouthProtectionActivity extends BaseActivity {
	/**
	 * These fields are package-private so the binding class in this package can assign them, and
	 * they stay null until ButterKnife.bind runs in onCreate.
	 */
	@BindView(R.id.ivBack) View ivBack;
	@BindView(R.id.icon_unbrella) View iconUnbrella;
	@BindView(R.id.title) TextView title;
	@BindView(R.id.content_ic_1) View contentIc1;
	@BindView(R.id.content_ic_2) View contentIc2;
	@BindView(R.id.content_ic_3) View contentIc3;
	@BindView(R.id.content_text_1) TextView contentText1;
	@BindView(R.id.content_text_2) TextView contentText2;
	@BindView(R.id.content_text_3) TextView contentText3;
	@BindView(R.id.btn_youth_protection_open) TextView btnOpen;

	/**
	 * Holds the current layout type, which is read in onCreate, rewritten by onResume and
	 * forwarded to the password screen as its mode.
	 */
	int protectionType = 0;

	public static void start(Context context) {
		Intent intent = new Intent(context, YouthProtectionActivity.class);
		// Only 0 or 1 comes from here; types 2 to 4 arrive through startWithType.
		if (YouthProtectionHelper.isProtectionEnabled()) {
			intent.putExtra("key_protection_type", 1);
		} else {
			intent.putExtra("key_protection_type", 0);
		}
		context.startActivity(intent);
	}

	public static void startWithType(Context context, int type) {
		Intent intent = new Intent(context, YouthProtectionActivity.class);
		intent.putExtra("key_protection_type", type);
		context.startActivity(intent);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youth_protection);
		ButterKnife.bind(this);

		// -1 marks a missing extra and finishes the screen, but finish returns normally, so the
		// rest of onCreate still runs.
		protectionType = getIntent().getIntExtra("key_protection_type", -1);
		if (protectionType == -1) {
			finish();
		}

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});

		updateViews();
	}

	/**
	 * Re-syncs with the stored password each time the screen returns. Example: type 4 is shown and
	 * the user enters the correct password, which clears it; on return the type becomes 0, the off
	 * layout is drawn, and the arrow and back key work again.
	 */
	@Override protected void onResume() {
		super.onResume();

		if (YouthProtectionHelper.isProtectionEnabled()) {
			// While protection stays on, types 2, 3 and 4 are kept and only 0 is raised to 1.
			if (protectionType == 0) {
				protectionType = 1;
				updateViews();
			}
		} else {
			if (protectionType != 0) {
				protectionType = 0;
				updateViews();
			}
		}
	}

	private void updateViews() {
		// Made visible first because case 4 hides the arrow, and a later redraw must bring it
		// back.
		ivBack.setVisibility(View.VISIBLE);
		switch (protectionType) {
			// 未开启青少年模式
			case 0: {
				iconUnbrella.setSelected(false);
				title.setText("青少年模式未开启");
				title.setTextColor(
						getResources().getColor(ThemeManager.getInstance().isNightMode() ? R.color.CT_1_night : R.color.CT_1));

				contentIc1.setVisibility(View.VISIBLE);
				contentIc1.setSelected(false);
				contentIc2.setVisibility(View.VISIBLE);
				contentIc2.setSelected(false);
				contentIc3.setVisibility(View.VISIBLE);
				contentIc3.setSelected(false);
				contentText1.setText("内容精选：只呈现青少年精品内容");
				contentText2.setVisibility(View.VISIBLE);
				contentText2.setText("功能限制：无法使用搜索、护卫队等功能");
				contentText3.setVisibility(View.VISIBLE);
				contentText3.setText("时间限制：单日累计使用超过60分钟，增加防沉迷提示；每日晚22:00-次日早6:00，无法使用皮皮搞笑");

				btnOpen.setText("开启青少年模式");
				break;
			}
			// 青少年模式已开启
			case 1: {
				iconUnbrella.setSelected(true);
				title.setText("青少年模式已开启");
				title.setTextColor(getResources().getColor(ThemeManager.getInstance().isNightMode() ? R.color.CC_night : R.color.CC));

				contentIc1.setVisibility(View.VISIBLE);
				contentIc1.setSelected(true);
				contentIc2.setVisibility(View.VISIBLE);
				contentIc2.setSelected(true);
				contentIc3.setVisibility(View.VISIBLE);
				contentIc3.setSelected(true);
				contentText1.setText("内容精选：只呈现青少年精品内容");
				contentText2.setVisibility(View.VISIBLE);
				contentText2.setText("功能限制：无法使用搜索、护卫队等功能");
				contentText3.setVisibility(View.VISIBLE);
				contentText3.setText("时间限制：单日累计使用超过60分钟，增加防沉迷提示；每日晚22:00-次日早6:00，无法使用皮皮搞笑");

				btnOpen.setText("关闭青少年模式");
				break;
			}
			// 青少年模式开启状态，无法使用发现和搜索功能
			case 2: {
				iconUnbrella.setSelected(false);
				title.setText("青少年模式");
				title.setTextColor(getResources().getColor(ThemeManager.getInstance().isNightMode() ? R.color.CT_1_night : R.color.CT_1));

				// Notice layouts hide the three icons and the second and third lines, leaving a
				// single line of text.
				contentIc1.setVisibility(View.GONE);
				contentIc2.setVisibility(View.GONE);
				contentIc3.setVisibility(View.GONE);
				contentText1.setText("开启状态下，无法使用发现和搜索功能");
				contentText2.setVisibility(View.GONE);
				contentText3.setVisibility(View.GONE);

				btnOpen.setText("关闭青少年模式");
				break;
			}
			// 青少年模式开启状态，无法进入审核专区
			case 3: {
				iconUnbrella.setSelected(false);
				title.setText("青少年模式");
				title.setTextColor(getResources().getColor(ThemeManager.getInstance().isNightMode() ? R.color.CT_1_night : R.color.CT_1));

				contentIc1.setVisibility(View.GONE);
				contentIc2.setVisibility(View.GONE);
				contentIc3.setVisibility(View.GONE);
				contentText1.setText("开启状态下，无法进入审核专区");
				contentText2.setVisibility(View.GONE);
				contentText3.setVisibility(View.GONE);

				btnOpen.setText("关闭青少年模式");
				break;
			}
			// 每日晚22:00-次日早6:00 的禁用时段，不可返回
			case 4: {
				iconUnbrella.setSelected(false);
				title.setText("青少年模式");
				title.setTextColor(getResources().getColor(ThemeManager.getInstance().isNightMode() ? R.color.CT_1_night : R.color.CT_1));

				contentIc1.setVisibility(View.GONE);
				contentIc2.setVisibility(View.GONE);
				contentIc3.setVisibility(View.GONE);
				contentText1.setText("每日晚22:00-次日早6:00，点击「皮皮搞笑」页面，无内容");
				contentText2.setVisibility(View.GONE);
				contentText3.setVisibility(View.GONE);

				ivBack.setVisibility(View.GONE);

				btnOpen.setText("关闭青少年模式");
				break;
			}
		}
	}

	/**
	 * Passes the current type on, so the password screen asks for a new password for 0 and for the
	 * stored one otherwise.
	 */
	@OnClick(R.id.btn_youth_protection_open) public void openYouthProtection() {
		YouthProtectionCodeActivity.start(this, protectionType);
	}

	@Override public void onBackPressed() {
		// Type 4 swallows the back key, and every other type behaves normally.
		if (protectionType != 4) super.onBackPressed();
	}
}
