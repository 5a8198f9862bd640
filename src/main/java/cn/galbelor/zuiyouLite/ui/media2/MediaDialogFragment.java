/*
 * Shows a list of media items as a full-screen, swipeable dialog and lets the user save the item
 * on screen. onViewCreated reads the list and the start index from the arguments and hands them to
 * MediaPagerAdapter, which builds one page fragment per item. onPageSelected keeps position in
 * step, so saveCurrentImage downloads the item being shown. The back key, the back icon and a
 * pager click all dismiss the dialog. onDismiss passes the event on to the host activity when it
 * listens for it, and stops the image-view reporting session.
 */
package cn.galbelor.zuiyouLite.ui.media2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.download.MediaDownloader;
import cn.galbelor.zuiyouLite.report.reporter.ImageViewReporter;
import cn.galbelor.zuiyouLite.ui.base.BaseDialogFragment;
import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;
import cn.galbelor.zuiyouLite.widget.RoundProgressBar;
import cn.galbelor.zuiyouLite.widget.fits.FitsFrameLayout;

import java.util.List;

public class MediaDialogFragment extends BaseDialogFragment implements ViewPager.OnPageChangeListener {
    @BindView(R.id.viewpager)
    ViewPager viewPager;

    private Resources.Theme theme;
    private List<ImageViewInfo> images;
    /**
     * Holds the pager adapter built in onViewCreated; it stays null when the fragment has no
     * arguments.
     */
    MediaPagerAdapter dialogDismissHandler;
    /**
     * Index of the page on screen: it starts from the Position argument, follows onPageSelected
     * and is read by saveCurrentImage.
     */
    private int position;
    private boolean dismissPending;
    private Unbinder unbinder;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.top_progress)
    RoundProgressBar progressBar;
    @BindView(R.id.top_save)
    View saveImage;

    @BindView(R.id.container)
    FitsFrameLayout frameLayout;

    @BindView(R.id.top)
    RelativeLayout topLayout;

    private ViewLifecycleListener viewLifecycleListener;

    /**
     * onViewReady runs at the end of onViewCreated, after the pager has its adapter, and
     * onViewDestroyed runs in onDestroyView after the bindings are cleared.
     */
    public interface ViewLifecycleListener {
        void onViewReady();

        void onViewDestroyed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            Window win = getDialog().getWindow();
            if (win != null) {
                // Keeps the display awake while the dialog shows, with the soft keyboard hidden
                // and the window resizing for it.
                win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        theme = getActivity().getTheme();
        // With onBackPressed and hide empty, neither the default back handling nor hide calls take
        // the dialog away, so closing goes through the key listener below or an explicit dismiss.
        AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.MediaFullScreenApp) {
            @Override
            public void onBackPressed() {
            }

            @Override
            public void hide() {
            }
        };
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only the key release is handled, so one back press calls tryDismiss once;
                // returning false lets the dialog go on to its own handling, which ends in the
                // empty onBackPressed.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        tryDismiss();
                    }
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // The host activity hears about the dismiss only when it implements OnDismissListener.
        if (activity != null && activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }

        ImageViewReporter.getInstance().stopSession();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        viewPager.addOnPageChangeListener(this);
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Keeps one page on each side built; at position 3, pages 2 and 4 stay alive.
        viewPager.setOffscreenPageLimit(1);
        if (bundle != null) {
            // The image argument must be a serializable list of ImageViewInfo; with no arguments
            // the pager gets no adapter and images stays null, so saveCurrentImage returns early.
            images = (List<ImageViewInfo>) bundle.getSerializable("image");
            position = bundle.getInt("Position");
            dialogDismissHandler = new MediaPagerAdapter(getChildFragmentManager(), images);

            viewPager.setAdapter(dialogDismissHandler);
            viewPager.setCurrentItem(position, false);
        }

        if (viewLifecycleListener != null) {
            viewLifecycleListener.onViewReady();
        }
    }

    @Override
    public void onDestroyView() {
        // The page listener is removed before unbind, because unbinding sets viewPager to null.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (unbinder != null) {
            unbinder.unbind();
        }

        if (theme != null && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().setTheme(R.style.Base);
        }

        if (viewLifecycleListener != null) {
            viewLifecycleListener.onViewDestroyed();
        }

        super.onDestroyView();
    }

    @Override
    public void onPageScrolled(int positionOffsetPixels, float offset, int offsetPx) {
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @OnClick({R.id.iv_back, R.id.top_save, R.id.top_share})
    public void onItemClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                dismiss();
                break;

            case R.id.top_save:
                saveCurrentImage();
                break;
            default:
                break;
        }
    }

    public void tryDismiss() {
        // Returns early when the fragment is not attached to an activity or while dismissPending
        // is set.
        if (getActivity() == null || !this.isAdded()) {
            return;
        }
        if (this.dismissPending) {
            return;
        }
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // One second after each resume, the window animations switch to R.style.Base on the main
        // thread, unless the fragment was removed in between.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!MediaDialogFragment.this.isAdded() || getActivity() == null) {
                    return;
                }
                setWindowAnimation(R.style.Base);
            }
        }, 1000);
    }

    private void setWindowAnimation(int animationSetting) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window win = getDialog().getWindow();
            if (win != null) {
                win.setWindowAnimations(animationSetting);
            }
        }
    }

    private void saveCurrentImage() {
        // The save button is hidden before the checks, so it stays hidden even when nothing is
        // downloaded.
        saveImage.setVisibility(View.GONE);
        // Rejects an index outside the list: with three images, position 3 returns without
        // downloading.
        if (viewPager == null || images == null || position < 0 || position >= images.size()) {
            return;
        }

        ImageViewInfo imageInfo = images.get(position);
        if (imageInfo != null) {
            MediaDownloader.downloadWithTitle("图片下载", imageInfo.getServerImageBean());
        }
    }
}
