/*
 * A full-screen blocking progress overlay with a spinning icon and an optional message, attached
 * to an activity's content view. The static methods find the instance by its view_progress_hub id.
 * showInternal reuses an existing hud and only updates its message; otherwise it builds a new one,
 * gives it that id, attaches it and starts the spin. dismiss stops the spin and detaches the hud.
 * Because the constructor is private, showInternal is the only place an instance is created.
 */
package cn.galbelor.zuiyouLite.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import skin.base.res.core.SkinManager;
import cn.galbelor.zuiyouLite.R;

public class ProgressHud extends FrameLayout {

	private TextView messageView;
	private ImageView spinnerView;

	private RotateAnimation spinAnimation;

	/**
	 * Inflates the hud layout into itself and tints the spinner with the current skin colour. When
	 * isTransparent is set, it clears the viewProgressHub child's background by setting resource
	 * 0.
	 */
	private ProgressHud(Context context, boolean isTransparent) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.view_sd_progress_hud, this, true);
		messageView = (TextView) findViewById(R.id.textProgress);
		spinnerView = (ImageView) findViewById(R.id.imageProgress);
		spinnerView.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model_icon));

		if (isTransparent) {
			findViewById(R.id.viewProgressHub).setBackgroundResource(0);
		}

		createSpinAnimation();
	}

	/**
	 * One full turn about the view's own centre (pivot 0.5 of width and height) every 1500 ms at
	 * constant speed, repeating until stopSpin clears it.
	 */
	private void createSpinAnimation() {
		spinAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		spinAnimation.setInterpolator(new LinearInterpolator());
		spinAnimation.setDuration(1500);
		spinAnimation.setRepeatCount(Animation.INFINITE);
	}

	/**
	 * Both public entry points pass isTransparent as false, so the layout's own background is
	 * kept.
	 */
	public static ProgressHud show(Activity activity) {
		return showInternal(activity, null, false);
	}

	public static ProgressHud showWithMessage(Activity activity, String message) {
		return showInternal(activity, message, false);
	}
	
	/**
	 * If a hud is already attached, only its message changes; a null message hides the text, and
	 * isTransparent has no effect because no new view is built.
	 */
	private static ProgressHud showInternal(Activity activity, String message, boolean isTransparent) {
		ProgressHud progressHud = (ProgressHud) findHud(activity);

		if (progressHud != null) {
			progressHud.setMessage(message);
			return progressHud;
		}

		progressHud = new ProgressHud(activity, isTransparent);
		progressHud.setMessage(message);
		ViewGroup contentView = getContentView(activity);
		LayoutParams progressLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		progressLp.gravity = Gravity.CENTER;
		// This id is what lets later findHud calls from show, updateMessage, isShowing and dismiss
		// locate this instance.
		progressHud.setId(R.id.view_progress_hub);
		contentView.addView(progressHud);
		progressHud.startSpin();

		return progressHud;
	}

	/**
	 * Searches only under android.R.id.content and calls findViewById on it directly, so the
	 * content view must already exist.
	 */
	private static View findHud(Activity activity) {
		return activity.findViewById(android.R.id.content).findViewById(R.id.view_progress_hub);
	}
	
	private static ViewGroup getContentView(Activity activity){
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	public static boolean isShowing(Activity activity) {
		if (findHud(activity) != null) {
			return true;
		}

		return false;
	}

	/**
	 * Returns early for a null or finishing activity and when no hud is attached, so repeated
	 * calls do nothing further.
	 */
	public static void dismiss(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		ProgressHud progressHud = (ProgressHud) findHud(activity);

		if (progressHud == null)
			return;

		progressHud.stopSpin();
		ViewGroup contentView = getContentView(activity);
		contentView.removeView(progressHud);
	}

	public static void updateMessage(Activity activity, String newMessage) {
		ProgressHud progressHud = (ProgressHud) findHud(activity);

		if (progressHud == null)
			return;

		progressHud.setMessage(newMessage);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 让本View自己消耗所有的事件，让它下面的View接不到消息
		return true;
	}

	/**
	 * Empty or null text sets the message view to GONE, so it takes no space and the spinner
	 * stands alone.
	 */
	private void setMessage(String message) {
		if (TextUtils.isEmpty(message)) {
			messageView.setVisibility(GONE);
		} else {
			messageView.setVisibility(VISIBLE);
			messageView.setText(message);
		}
	}

	private void startSpin() {
		spinnerView.startAnimation(spinAnimation);
	}

	private void stopSpin() {
		spinnerView.clearAnimation();
	}
}
