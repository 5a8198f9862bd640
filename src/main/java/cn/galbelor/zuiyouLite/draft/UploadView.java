/*
 * A floating panel that lists pending drafts and switches between the modes held in mode: hidden,
 * folded into an icon with a count, expanded with one DraftItem per draft, and a retry icon. It
 * follows a Lifecycle: on resume it fetches the drafts from DraftManager and rebuilds the list,
 * and on pause it hides itself and sets folded. The DraftItem callbacks adjust uploadCount, which
 * refreshCount turns into fold or retry mode. hideIfAllSent hides the panel once every draft is in
 * status 16.
 */
package cn.galbelor.zuiyouLite.draft;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import skin.base.res.core.SkinManager;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.draft.entity.Draft;

import java.util.List;

public class UploadView extends RelativeLayout implements LifecycleObserver {

    @BindView(R.id.upload_fold)
    ImageView uploadFold;
    @BindView(R.id.upload_layout)
    View uploadLayout;
    @BindView(R.id.upload_list_layout)
    LinearLayout uploadListLayout;
    @BindView(R.id.upload_fold_number)
    TextView uploadFoldNumber;
    private int mode;// 1--fold 2-haveData 3--retry 0--invisible
    /**
     * Static, so all instances share it; this class only ever sets it to true, and resume reads it
     * to decide between fold and expanded mode.
     */
    public static boolean folded;

    List<Draft> drafts;
    /**
     * Drafts counted as in progress: up one for each row built and each retry, down one for each
     * failure and each removal in status 16. It can fall below zero, and refreshCount treats that
     * like zero.
     */
    int uploadCount = 0;

    public UploadView(Context context) {
        this(context, null);
    }

    public UploadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void tryOpenUploadView() {
        // Rows remove drafts from this same list in onDraftRemoved, so it must be a list that
        // allows remove.
        drafts = DraftManager.getInstance().getAllDrafts();
        if (drafts != null && !drafts.isEmpty()) {
            if (folded) {
                setMode(1);
                uploadListLayout.setVisibility(GONE);
            } else {
                setMode(2);
                uploadListLayout.setVisibility(VISIBLE);
            }
            rebuildList();
        } else {
            setMode(0);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void closeUploadView() {
        // Passing true skips the status check, so pausing always hides the panel and sets folded,
        // even with unsent drafts.
        hideIfAllSent(true);
    }

    /**
     * Margins are added to the current values, not set, so each call shifts the views further; x
     * and y are in dp, so two calls with y 8 add 16 dp of bottom margin in total.
     */
    public void adjustMargins(int x, int y) {
        LayoutParams uploadFoldLayoutParams = (LayoutParams) uploadFold.getLayoutParams();
        uploadFoldLayoutParams.bottomMargin = uploadFoldLayoutParams.bottomMargin + DimenUtil.dpToPx(y);
        uploadFoldLayoutParams.rightMargin = uploadFoldLayoutParams.rightMargin + DimenUtil.dpToPx(x);
        uploadFold.requestLayout();

        LayoutParams uploadFoldNumberLayoutParams = (LayoutParams) uploadFoldNumber.getLayoutParams();
        uploadFoldNumberLayoutParams.bottomMargin = uploadFoldNumberLayoutParams.bottomMargin + DimenUtil.dpToPx(y);
        uploadFoldNumberLayoutParams.rightMargin = uploadFoldNumberLayoutParams.rightMargin + DimenUtil.dpToPx(x);
        uploadFoldNumber.requestLayout();

        LayoutParams uploadLayoutParams = (LayoutParams) uploadListLayout.getLayoutParams();
        uploadLayoutParams.bottomMargin = uploadLayoutParams.bottomMargin + DimenUtil.dpToPx(y);
        uploadLayoutParams.rightMargin = uploadLayoutParams.rightMargin + DimenUtil.dpToPx(x);
        uploadListLayout.requestLayout();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_upload, this, true);
        ButterKnife.bind(this);
        setVisibility(View.VISIBLE);
    }

    private void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case 0://invisible
                setVisibility(View.GONE);
                break;
            case 1://fold mode
                setVisibility(View.VISIBLE);
                uploadFold.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.icon_draft_upload_normal));
                // In fold mode a tap on the icon expands the panel.
                uploadFold.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setMode(2);
                    }
                });
                uploadFoldNumber.setVisibility(VISIBLE);
                break;
            case 2://have data
                setVisibility(View.VISIBLE);
                // A touch on the panel background folds the list once; the listener then removes
                // itself so it stops intercepting touches, and returning true consumes this touch.
                uploadLayout.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Forced with true, because mode is still 2 here and refreshCount would
                        // otherwise ignore the call.
                        refreshCount(true);
                        uploadLayout.setOnTouchListener(null);
                        uploadListLayout.setVisibility(GONE);
                        return true;
                    }
                });
                uploadFold.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.icon_draft_upload_fold));
                uploadFold.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshCount(true);
                        uploadLayout.setOnTouchListener(null);
                        uploadListLayout.setVisibility(GONE);
                    }
                });
                uploadFoldNumber.setVisibility(GONE);
                uploadListLayout.setVisibility(VISIBLE);
                // Entering expanded mode hides the panel at once when every draft is already in
                // status 16.
                hideIfAllSent(false);
                break;
            case 3://retry mode
                setVisibility(View.VISIBLE);
                uploadFold.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.icon_draft_upload_retry));
                // A tap in retry mode expands the list so the failed rows can be tapped or
                // cancelled.
                uploadFold.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setMode(2);
                    }
                });
                uploadFoldNumber.setVisibility(GONE);
                break;
        }
    }

    private void rebuildList() {
        // Old rows are detached before new ones are built, because clearDraft calls
        // deleteObservers on the draft, which would also drop a new row's subscription to the same
        // draft.
        for (int i = 0; i < uploadListLayout.getChildCount(); i++) {
            if (uploadListLayout.getChildAt(i) instanceof DraftItem) {
                ((DraftItem) uploadListLayout.getChildAt(i)).clearDraft();
            }
        }
        uploadListLayout.removeAllViews();
        if(drafts != null && !drafts.isEmpty()) {
            // The count restarts at zero and then gains one per row added.
            uploadCount = 0;
            for (final Draft draft : drafts) {
                final DraftItem item = new DraftItem(getContext());
                item.setDraftItemListener(new DraftItem.DraftItemListener() {
                    @Override
                    public void onDraftRemoved(Draft tmpDraft) {
                        drafts.remove(tmpDraft);
                        uploadListLayout.removeView(item);
                        // Only a removal in status 16 shows the sent toast and lowers the count; a
                        // cancelled failed draft was already subtracted when onUploadFailed ran.
                        if (draft.status == 16) {
                            ToastUtil.show("发送成功");
                            uploadCount--;
                        }
                        refreshCount(false);
                        hideIfAllSent(false);
                    }

                    @Override
                    public void onUploadFailed() {
                        // A failed draft no longer counts as in progress, which can switch a
                        // folded panel to the retry icon.
                        uploadCount--;
                        refreshCount(false);
                    }

                    @Override
                    public void onRetry() {
                        // A requeued draft counts again, moving a retry panel back to fold mode
                        // with the new number.
                        uploadCount++;
                        refreshCount(false);
                    }
                });
                item.setDraft(draft);
                uploadCount++;
                uploadListLayout.addView(item);
            }
            // Called with false, so an expanded panel stays as it is and any other mode shows the
            // new count.
            refreshCount(false);
        }
    }

    private void refreshCount(boolean ignoreOpen) {
        // Only a panel that is not expanded follows the count, unless ignoreOpen forces it. With
        // mode 2 and false nothing changes; with a count of 3 the panel folds and shows "3"; with
        // a count of 0 or less it switches to the retry icon.
        if (mode != 2 || ignoreOpen) {
            if (uploadCount > 0) {
                uploadFoldNumber.setText("" + uploadCount);
                setMode(1);
            } else {
                uploadFoldNumber.setText("");
                setMode(3);
            }
        }
    }

    private void hideIfAllSent(boolean ignoreError) {//全部成功，则隐藏
        // With ignoreError true, or a null list, the panel hides without checking. Otherwise any
        // non-null draft not in status 16 keeps it visible, while null entries and an empty list
        // count as all sent.
        boolean sendAll = true;
        if (!ignoreError && drafts != null) {
            for (int i = 0; i < drafts.size(); i++) {
                Draft draft = drafts.get(i);
                if (draft != null && draft.status != 16) {
                    sendAll = false;
                    break;
                }
            }
            if (sendAll) {
                folded = true;
                setMode(0);
            }
        } else {
            folded = true;
            setMode(0);
        }
    }
}
