/*
 * A list row that shows one draft's upload state. setDraft subscribes the row to the draft as an
 * Observer, and each notification posts a refresh to the UI thread that redraws the thumbnail,
 * status text and progress bar. State changes go out through DraftItemListener, so the host can
 * drop the row, count failures or count retries. A tap on the row requeues a draft in status 17
 * through DraftManager, and the cancel button removes it. The listener must be set before
 * setDraft, or a draft that is already in status 16 is not reported.
 */
package cn.galbelor.zuiyouLite.draft;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import skin.base.res.core.SkinManager;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.draft.entity.Draft;
import cn.galbelor.zuiyouLite.widget.HorizontalProgressView;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class DraftItem extends LinearLayout implements Observer {

    @BindView(R.id.draftItemLayout)
    View draftItemLayout;
    @BindView(R.id.progressDesc)
    TextView progressDesc;
    @BindView(R.id.draft_icon)
    WebImageView draftIcon;
    @BindView(R.id.processView)
    HorizontalProgressView progressView;
    @BindView(R.id.draft_progress_layout)
    View draftProgressLayout;
    @BindView(R.id.draft_retry_layout)
    View draftRetryLayout;
    @BindView(R.id.draft_cancel)
    View draftCancel;
    /**
     * Receives removal, failure and retry events; while it is null every callback is skipped.
     */
    DraftItemListener listener;
    /**
     * The draft this row observes; null after clearDraft, which makes refresh and both click
     * handlers do nothing.
     */
    Draft draft;

    public DraftItem(Context context) {
        this(context, null);
    }

    public DraftItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraftItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflates the row layout into this view itself (attachToRoot true), so ButterKnife.bind
        // below can find the child ids it requires.
        LayoutInflater.from(getContext()).inflate(R.layout.item_post_draft, this, true);
        ButterKnife.bind(this);
        // Applies the skin's cover color as a filter over the thumbnail, for the image and the
        // audio icon alike.
        draftIcon.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
    }

    public void setDraft(Draft draft) {
        // deleteObservers drops every observer of the previous draft, not just this row, so any
        // other view watching that draft stops getting updates too.
        if (this.draft != null) {
            this.draft.deleteObservers();
        }
        this.draft = draft;
        // A draft already in status 16 is neither observed nor drawn; it goes straight to
        // onDraftRemoved, which in UploadView drops the row.
        if (this.draft.status == 16) {
            if (listener != null) listener.onDraftRemoved(this.draft);
        } else {
            this.draft.addObserver(this);
            refresh();
        }
    }

    public void clearDraft() {
        if (draft != null) {
            draft.deleteObservers();
            draft = null;
        }
    }

    private void refresh() {
        // Nothing is redrawn while the row is not VISIBLE, so a notification that arrives then
        // leaves the old values on screen until the next one. post moves the work to the UI
        // thread, because Observable calls update on whichever thread notified.
        if (getVisibility() == View.VISIBLE)
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the Runnable because clearDraft may run between posting
                    // and running.
                    if (draft != null) {
                        setDraftIcon(draft);
                        setUploadStatus(draft.status);
                        progressView.setProgress(draft.uploadProcess);
                    }
                }
            });
    }

    private void setDraftIcon(Draft tmpDraft) {
        // Returns without touching the icon when there is no media, so a text-only draft keeps
        // whatever image the view already had.
        if (tmpDraft == null || tmpDraft.medias == null || tmpDraft.medias.isEmpty() || draftIcon == null) {
            return;
        }
        // media type 3 is audio
        if (tmpDraft.medias.get(0).type == 3) {
            draftIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.ic_publish_voice));
        } else {
            loadImage(draftIcon, tmpDraft.medias.get(0).path);
        }
    }

    private void setUploadStatus(int status) {
        // Statuses other than 0, 1, 16 and 17 change nothing, so the previous layout stays
        // visible.
        switch (status) {
            case 0:
                draftProgressLayout.setVisibility(View.VISIBLE);
                draftRetryLayout.setVisibility(View.GONE);
                progressDesc.setText("待发送");
                break;
            case 1:
                draftProgressLayout.setVisibility(View.VISIBLE);
                draftRetryLayout.setVisibility(View.GONE);
                progressDesc.setText("发送中");
                break;
            case 16:
                // Status 16 hands the row to the listener for removal instead of redrawing it.
                if (listener != null) listener.onDraftRemoved(draft);
                break;
            case 17:
                draftProgressLayout.setVisibility(View.GONE);
                draftRetryLayout.setVisibility(View.VISIBLE);
                // Fires on each refresh that finds status 17, not only the first one.
                if (listener != null)
                    listener.onUploadFailed();
                break;
        }
    }

    private void loadImage(WebImageView image, String localPath) {
        // Decodes the local file resized to 240 by 240 so the thumbnail does not hold the full
        // image; setOldController lets a redraw reuse the view's current controller.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(localPath)))
                .setResizeOptions(new ResizeOptions(240, 240))
                .setProgressiveRenderingEnabled(true)
                .setLocalThumbnailPreviewsEnabled(true)
                .setRequestPriority(Priority.MEDIUM)
                .build();
        PipelineDraweeControllerBuilder builder = Fresco
                .newDraweeControllerBuilder()
                .setOldController(image.getController());
        image.setController(builder
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(false)
                .setTapToRetryEnabled(false)
                .build());
    }

    @OnClick(R.id.draftItemLayout)
    public void onDraftItemLayout() {
        // Only a draft in status 17 can be retried, and onRetry fires only when DraftManager
        // reports that the requeue succeeded.
        if (draft != null && draft.status == 17) {
            if (DraftManager.getInstance().requeueFailedDraft(draft.id) && listener != null) {
                listener.onRetry();
            }
        }
    }

    @OnClick(R.id.draft_cancel)
    public void onDraftCancel() {
        // Cancel is tried in any status, but the row is reported as removed only when
        // removeFailedDraft returns true.
        if (draft != null && DraftManager.getInstance().removeFailedDraft(draft.id) && listener != null) {
            listener.onDraftRemoved(draft);
        }
    }

    public void setDraftItemListener(DraftItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void update(Observable o, Object arg) {
        refresh();
    }

    public interface DraftItemListener {
        void onDraftRemoved(Draft draft);

        void onUploadFailed();

        void onRetry();
    }
}
