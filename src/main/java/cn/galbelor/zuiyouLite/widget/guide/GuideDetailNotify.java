/*
 * Pops a bottom dialog holding a looping Lottie slide-left animation, and a tap anywhere on that
 * content closes the dialog. show() creates the dialog builder first so the click listener made
 * afterwards can dismiss it.
 */
package cn.galbelor.zuiyouLite.widget.guide;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.widget.popup.BottomDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;

public class GuideDetailNotify {
    public static void show(Activity activity) {
        final BottomDialog.BottomDialogBuilder dialog = new BottomDialog.BottomDialogBuilder(activity);
        View view = createDetailView(activity);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(view);
    }

    private static View createDetailView(Activity activity) {
        View detailView = LayoutInflater.from(activity).inflate(R.layout.layout_guide_detail_notify, null);
        final LottieAnimationView animationView = (LottieAnimationView) detailView.findViewById(R.id.detail_notify_image);
        // -1 means repeat forever, so the animation loops until the dialog goes away.
        animationView.setRepeatCount(-1);
        // The asset loads asynchronously; playback starts in the callback, and playAnimation is
        // called even when loading yields no composition.
        LottieComposition.Factory.fromAssetFileName(activity, "anim_slide_to_left.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                if (composition != null) {
                    animationView.setComposition(composition);
                }
                animationView.playAnimation();
            }
        });
        return detailView;
    }
}
