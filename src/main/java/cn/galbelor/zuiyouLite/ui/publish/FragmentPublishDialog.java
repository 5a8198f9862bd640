/*
 * Runs a full-screen transparent publish menu with video, image and text-post options, plus a
 * cancel control. onStart plays the enter animations after a 12 ms delay. A tap on an option
 * either opens the post screen or starts a media selector. A result from the selector opens the
 * post screen with the chosen media. Exiting by back key, by a tap on the root or by a tap on the
 * cancel layout plays the exit animations, and the end of the layout slide dismisses the dialog.
 * Three flags shared across the lifecycle callbacks decide whether onStart replays the entry,
 * whether onPause dismisses, and whether the back key is consumed.
 */
package cn.galbelor.zuiyouLite.ui.publish;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.publish.selectimg.MediaSelector;

import com.solvevio.components.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class FragmentPublishDialog extends DialogFragment {

    @BindView(R.id.publish_cancel)
    View cancel;

    @BindView(R.id.publish_icon_layout)
    View layout;

    @BindView(R.id.publish_root)
    View root;

    /**
     * Built again on each exit. Its end listener is the normal path that dismisses the dialog
     * after an exit animation.
     */
    private ObjectAnimator layoutAnimator;

    private Animation cancelExitAnimation, cancelEnterAnimation;

    private Animation extraExitAnimation, extraEnterAnimation;

    private Animation rootEnterAnimation, rootExitAnimation;

    /**
     * One animator for each entry of publishItemIds, in the same order. The list is rebuilt on
     * every enter.
     */
    private List<ObjectAnimator> itemAnimators;

    /**
     * The order here sets the stagger. With durations of 180 + i*40, video takes 180 ms, image 220
     * ms and post 260 ms.
     */
    private static final int[] publishItemIds = new int[]{R.id.publish_video, R.id.publish_image, R.id.publish_post};

    /**
     * True from onStart's enter path until onDismiss. It gates the back key, the dismissal in
     * onPause and the dismiss at the end of the exit slide.
     */
    private boolean isShowing;

    /**
     * True while an enter or exit runs, and onStart returns at once while it is set. The end of
     * the root fade-in clears it, and so does the end of the layout slide.
     */
    private boolean isAnimating;

    /**
     * Set when an option opens another screen. It stops onPause from dismissing, and the next
     * onStart clears it once and skips the entry animation.
     */
    private boolean launchingAction;

    private Unbinder butterKnifeUnbinder;

    /**
     * Optional outside view supplied through setExtraView. It is rotated together with cancel and
     * may be null.
     */
    private View extraView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_bottom_publish_view, container, false);
        // The unbinder is kept so onDestroyView can release the bound views.
        butterKnifeUnbinder = ButterKnife.bind(this, view);
        afterViewCreated(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        assert window != null;
        // A transparent background at full size lets root cover the whole screen, and its alpha
        // animation shows over the activity beneath.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // While the menu is showing, back is consumed and runs the animated exit instead of an
        // instant dismiss. Otherwise the key passes on to default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && isShowing) {
                    startExitAnimation();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // All three flags start false whenever the activity is created, so the next onStart plays
        // the entry.
        isShowing = false;
        launchingAction = false;
        isAnimating = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen while the menu is open, without having launched an option, dismisses
        // it at once. extraView first gets a 10 ms run of the exit rotation resource.
        if (isShowing && !launchingAction) {
            if (extraView != null) {
                Animation rotateOut = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate_out_45);
                rotateOut.setDuration(10);
                extraView.startAnimation(rotateOut);
            }
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run again while an animation is in flight. Returning here avoids starting a
        // second entry on top of it.
        if (isAnimating) {
            return;
        }
        // Coming back from a screen an option opened, the flag is consumed and the menu stays as
        // it is, without replaying the entry.
        if (launchingAction) {
            launchingAction = false;
            return;
        }
        isShowing = true;
        isAnimating = true;
        Scheduler scheduler = AndroidSchedulers.mainThread();
        Scheduler.Worker worker = scheduler.createWorker();
        // The entry is delayed 12 ms on the main thread. root may have been unbound by then, in
        // which case the dialog is simply dismissed.
        worker.schedule(new Action0() {
            @Override
            public void call() {
                if (root == null) {
                    dismiss();
                    return;
                }
                root.setAlpha(1);
                playEnterAnimations();
            }
        }, 12, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The dialog state is deliberately not saved.
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Removing this fragment first keeps a repeat show from adding the same instance twice.
        // Any exception from the transaction or from show is printed and swallowed, which leaves
        // the dialog unshown.
        try {
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing isShowing here means a layout slide still running will not call dismiss a
        // second time. Any animations still in progress are then cancelled.
        isShowing = false;
        cancelAnimations();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (butterKnifeUnbinder != null) {
            butterKnifeUnbinder.unbind();
        }
    }

    @OnClick({R.id.publish_root, R.id.publish_video, R.id.publish_image, R.id.publish_post, R.id.publish_cancel_layout})
    public void onItemClick(View view) {
        // Post opens the blank post screen and exits at once. Video and image start a selector and
        // leave the menu open until onActivityResult. launchingAction is set only when an activity
        // exists to launch from.
        switch (view.getId()) {
            case R.id.publish_post:
                if (getActivity() != null) {
                    ActivityPublishNewPost.openBlank(getActivity());
                    launchingAction = true;
                }
                startExitAnimation();
                break;

            case R.id.publish_video:
                if (getActivity() != null) {
                    // 101 is the request code that onActivityResult matches for video.
                    MediaSelector.selectVideo(this, null, 101);
                    launchingAction = true;
                }
                break;

            case R.id.publish_image:
                if (getActivity() != null) {
                    // 100 is the request code that onActivityResult matches for images.
                    MediaSelector.selectImages(this, null, 9, 100);
                    launchingAction = true;
                }
                break;
            case R.id.publish_cancel_layout:
            case R.id.publish_root:
                startExitAnimation();
                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // When the result is cancelled or has no data, the menu stays open and nothing is
        // launched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 100:
            case 101:
                // Both request codes hand the selector's result to the post screen and then run
                // the exit.
                ActivityPublishNewPost.open(getActivity(), null, MediaSelector.obtainResult(data), true);
                startExitAnimation();
                break;
        }
    }

    private void prepareEnterAnimations() {

        // The list is allocated before the view check, so without a view it is empty but not null,
        // and the later loops simply do nothing.
        itemAnimators = new ArrayList<>(publishItemIds.length);

        if (getView() == null) {
            return;
        }

        for (int i = 0; i < publishItemIds.length; i++) {
            // Each item starts 180 px below its place, overshoots to -40 and settles at 0. Index 2
            // (post) takes 180 + 2*40 = 260 ms, so items land one after another.
            ObjectAnimator animator = ObjectAnimator.ofFloat(getView().findViewById(publishItemIds[i]), "translationY", 180, -40, 0);
            animator.setDuration(180 + i * 40);
            animator.setInterpolator(new LinearInterpolator());
            itemAnimators.add(animator);
        }

        cancelEnterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate_in_45);
        cancelEnterAnimation.setDuration(180);

        extraEnterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate_in_45);
        extraEnterAnimation.setDuration(180);

        rootEnterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_in);
        rootEnterAnimation.setDuration(180);
        // Only the end of the root fade-in clears isAnimating on the enter side, which opens
        // onStart's enter path again.
        rootEnterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * The exit animations run at 120 ms, shorter than the 180 ms entry.
     */
    private void prepareExitAnimations() {
        cancelExitAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate_out_45);
        cancelExitAnimation.setDuration(120);

        extraExitAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotate_out_45);
        extraExitAnimation.setDuration(120);

        rootExitAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_out);
        rootExitAnimation.setDuration(120);

        // The icon layout slides 240 px down. At its end the dialog is dismissed if it is still
        // showing and isAnimating is cleared, and any exception from that is logged rather than
        // thrown.
        layoutAnimator = ObjectAnimator.ofFloat(layout, "translationY", 0, 240);
        layoutAnimator.setInterpolator(new LinearInterpolator());
        layoutAnimator.setDuration(120);
        layoutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    if (isShowing) {
                        dismiss();
                    }
                    isAnimating = false;
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }
        });
    }

    private void playEnterAnimations() {
        prepareEnterAnimations();
        if (root != null && cancelEnterAnimation != null) {
            root.startAnimation(rootEnterAnimation);
        }
        if (cancel != null && cancelEnterAnimation != null) {
            cancel.startAnimation(cancelEnterAnimation);
        }
        if (extraView != null && extraEnterAnimation != null) {
            extraView.startAnimation(extraEnterAnimation);
        }

        // The item slide-ups start 12 ms after the root, cancel and extra animations.
        Scheduler scheduler = AndroidSchedulers.mainThread();
        Scheduler.Worker worker = scheduler.createWorker();
        worker.schedule(new Action0() {
            @Override
            public void call() {
                if (itemAnimators != null && !itemAnimators.isEmpty()) {
                    for (ObjectAnimator objectAnimator : itemAnimators) {
                        if (objectAnimator != null) {
                            objectAnimator.start();
                        }
                    }
                }
            }
        }, 12, TimeUnit.MILLISECONDS);
    }

    private void startExitAnimation() {
        prepareExitAnimations();
        // If the views are already unbound there is nothing to animate, so the dialog closes at
        // once.
        if (root == null) {
            dismiss();
            return;
        }

        // layoutAnimator starts only together with the root fade-out. Its end listener is what
        // dismisses the dialog after this exit.
        if (rootExitAnimation != null) {
            root.startAnimation(rootExitAnimation);
            layoutAnimator.start();
        }
        isAnimating = true;
        if (cancel != null && cancelExitAnimation != null) {
            cancel.startAnimation(cancelExitAnimation);
        }
        if (extraView != null && extraExitAnimation != null) {
            extraView.startAnimation(extraExitAnimation);
        }

    }

    private void afterViewCreated(View view) {
    }

    private void cancelAnimations() {
        // Each animation is null-checked because any of them may never have been prepared, for
        // example when a dismiss happens before the first entry.
        if (cancelExitAnimation != null) {
            cancelExitAnimation.cancel();
        }
        if (cancelEnterAnimation != null) {
            cancelEnterAnimation.cancel();
        }
        if (rootExitAnimation != null) {
            rootExitAnimation.cancel();
        }
        if (rootEnterAnimation != null) {
            rootEnterAnimation.cancel();
        }
        if (layoutAnimator != null) {
            layoutAnimator.cancel();
        }
        if (itemAnimators != null && !itemAnimators.isEmpty()) {
            for (ObjectAnimator objectAnimator : itemAnimators) {
                if (objectAnimator != null) {
                    objectAnimator.cancel();
                }
            }
        }
    }

    /**
     * Must be set before onStart for extraView to take part in the entry. Null leaves it out of
     * every animation.
     */
    public void setExtraView(View extraView) {
        this.extraView = extraView;
    }

}
