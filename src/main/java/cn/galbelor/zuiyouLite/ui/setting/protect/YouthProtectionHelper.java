/*
 * Keeps youth-protection state in the common shared preferences and drives its prompts. A
 * non-empty stored password is the on switch, so each public entry point first checks
 * isProtectionEnabled. Daily usage is counted in seconds from the in-memory lastActiveTime
 * together with a persisted last-use time and count. showUsageLimitDialog must call
 * updateUsageTime before startUsageTracking, so the finished span is added before a new one
 * begins. checkCurfew and the hint dialogs launch this package's activities from the given
 * context.
 */
package cn.galbelor.zuiyouLite.ui.setting.protect;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.account.AccountManager;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.ui.debug.DebugSettings;
import cn.galbelor.zuiyouLite.common.cache.ConfigManager;
import cn.galbelor.zuiyouLite.ui.login.ActivityLogin;
import cn.galbelor.zuiyouLite.widget.popup.ConfirmDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observable;
import rx.Observer;

public class YouthProtectionHelper {
	/**
	 * Every save, including the empty one that disables protection, also restarts tracking with
	 * today's count at 0.
	 */
	public static void savePassword(String password) {
		CacheConfig.getCommonPrefs().edit().putString("key_protection_code", password).apply();
		lastActiveTime = System.currentTimeMillis();
		saveLastUsageTime(lastActiveTime);
		saveTodayUsage(0);
	}

	public static String getSavedPassword() {
		return CacheConfig.getCommonPrefs().getString("key_protection_code", "");
	}

	public static boolean isProtectionEnabled() {
		return !TextUtils.isEmpty(getSavedPassword());
	}

	public static void showDangerHint(final Context context) {
		// shouldShowDangerHint records today's showing as a side effect, and the && makes it run
		// only when the config flag is on.
		if (ConfigManager.getInstance().isYouthDialogDangerousEnabled() && shouldShowDangerHint()) {
			showHintDialog(context);
		}
	}

	private static void showHintDialog(final Context context) {
		final View layout =
				LayoutInflater.from(context).inflate(R.layout.view_youth_hint, null, false);
		final ConfirmDialog confirmDialog =
				new ConfirmDialog.ConfirmDialogBuilder(context).setContentView(layout).build();

		// The default texts offer turning protection on, and a logged-in user with protection on
		// sees texts for turning it off.
		if (!AccountManager.getInstance().isGuest() && isProtectionEnabled()) {
			((TextView) layout.findViewById(R.id.content)).setText(
					"你已开启青少年模式，该模式提供青少年精选内容，但部分功能受限、使用时间受限。可以在我的->青少年模式中关闭。");
			((TextView) layout.findViewById(R.id.btn_youth_protection_open)).setText("关闭青少年模式");
			((TextView) layout.findViewById(R.id.close)).setText("暂不关闭");
		}

		layout.findViewById(R.id.btn_youth_protection_open)
				.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// Guests are sent to login, and the dialog stays open.
						if (AccountManager.getInstance().isGuest()) {
							ActivityLogin.start(context);
						} else {
							YouthProtectionActivity.start(context);
							confirmDialog.dismiss();
						}
					}
				});

		layout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});

		confirmDialog.show();
	}

	public static void markDangerHintShown() {
		CacheConfig.getCommonPrefs()
				.edit()
				.putLong("key_dialog_danger", System.currentTimeMillis())
				.apply();
	}

	public static boolean shouldShowDangerHint() {
		long saveTime = CacheConfig.getCommonPrefs().getLong("key_dialog_danger", 0L);
		// A stored 0 means the hint was never shown, and a time from today blocks a second showing
		// that day.
		if (saveTime != 0 && DateUtils.isToday(saveTime)) {
			return false;
		}
		// Marking happens here, so whenever true is returned the caller must show the hint or the
		// day's chance is spent.
		markDangerHintShown();
		return true;
	}

	/**
	 * Process-wide guard against stacking the 60-minute dialog, cleared only by that dialog's
	 * button.
	 */
	private static boolean hintShown = false;

	public static void checkCurfew(final Context context) {
		if (!isProtectionEnabled()) {
			return;
		}

		// read the current time from a server's Date header off the main thread
		Observable.just("").subscribeOn(rx.schedulers.Schedulers.io()).map(new Func1<String, Long>() {
			@Override public Long call(String s) {
				long nowTime;
				URLConnection uc = null;
				try {
					// The URL's Date header is used when present; an exception or a missing
					// header, which reads as 0, falls back to the device clock.
					URL url = new URL(DebugSettings.getInstance().getTimeServerUrl());
					uc = url.openConnection();
					uc.connect();
					nowTime = uc.getDate();
				} catch (Exception e) {
					e.printStackTrace();

					nowTime = 0;
				} finally {
					if (uc instanceof HttpURLConnection) {
						((HttpURLConnection) uc).disconnect();
					}
				}
				if (nowTime == 0) {
					nowTime = System.currentTimeMillis();
				}
				return nowTime;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
			@Override public void onCompleted() {

			}

			@Override public void onError(Throwable e) {

			}

			@Override public void onNext(Long aLong) {
				Date date = new Date(aLong);
				// getHours uses the local time zone. 23:30 gives 23, which is inside the lockout;
				// 06:00 gives 6, which is outside because the test is < 6.
				if (date.getHours() >= 22 || date.getHours()< 6) {
					// Opens type 4, the screen with no way back, each time the check lands in the
					// window.
					YouthProtectionActivity.startWithType(context, 4);
				}
			}
		});
	}

	public static void showUsageLimitDialog(final Context context) {
		if (!isProtectionEnabled()) return;

		// Each resume of the main screen adds the time since the last one (or since the app came to the
		// foreground) and starts a new span.
		updateUsageTime();
		startUsageTracking();

		// 60 * 60 is 3600 seconds, one hour, and nothing is shown below it.
		if (getTodayUsage() < 60 * 60) return;
		if (hintShown) return;

		final View layout =
				LayoutInflater.from(context).inflate(R.layout.view_youth_hint_60min, null, false);
		final ConfirmDialog confirmDialog =
				new ConfirmDialog.ConfirmDialogBuilder(context).setContentView(layout).build();

		layout.findViewById(R.id.btn_password).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (isProtectionEnabled()) {
					// Checked again at click time because protection may have been turned off
					// while the dialog was open.
					YouthProtectionCodeActivity.start(context, 6);
				}

				confirmDialog.dismiss();
				hintShown = false;
			}
		});

		// The dialog is not cancelable, so the password button is the only way out.
		confirmDialog.setCancelable(false);
		confirmDialog.show();

		hintShown = true;
	}

	/**
	 * In-memory start of the current span, which is 0 after a process start; the persisted copy
	 * only serves to detect a new day.
	 */
	private static long lastActiveTime;

	public static void startUsageTracking() {
		if (!isProtectionEnabled()) return;

		// A last use on an earlier day resets the count, so usage starts at 0 each day.
		if (!DateUtils.isToday(getLastUsageTime())) {
			saveTodayUsage(0);
		}

		lastActiveTime = System.currentTimeMillis();
		saveLastUsageTime(lastActiveTime);
	}

	/**
	 * Adds the seconds since lastActiveTime; for example, a start 10 minutes ago adds 600. After a
	 * process restart lastActiveTime is 0, so nothing is added and the count resets to 0 only when
	 * the stored last-use time is not today.
	 */
	public static void updateUsageTime() {
		if (!isProtectionEnabled()) return;

		// A span that began yesterday is dropped and the count is set to 0, since the persisted
		// last-use time, saved alongside it, is then also from yesterday.
		if (DateUtils.isToday(lastActiveTime)) {
			saveTodayUsage(getTodayUsage()
					+ (int) ((System.currentTimeMillis() - lastActiveTime) / 1000L));
		} else if (!DateUtils.isToday(getLastUsageTime())) {
			saveTodayUsage(0);
		}
	}

	private static void saveTodayUsage(int seconds) {
		CacheConfig.getCommonPrefs().edit().putInt("key_dialog_today_use", seconds).apply();
	}

	private static int getTodayUsage() {
		return CacheConfig.getCommonPrefs().getInt("key_dialog_today_use", 0);
	}

	private static void saveLastUsageTime(long time) {
		CacheConfig.getCommonPrefs()
				.edit()
				.putLong("key_dialog_today_last_time", time)
				.apply();
	}

	private static long getLastUsageTime() {
		return CacheConfig.getCommonPrefs().getLong("key_dialog_today_last_time", 0L);
	}
}
