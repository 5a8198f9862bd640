/*
 * Custom LinearLayout that inflates a fixed layout to show a compact preview of a parent post: an
 * optional first image, its text and an audio marker. setCommentParentValue hides the whole view
 * when there is nothing to show, and otherwise toggles each part from the post's fields.
 */
package cn.galbelor.zuiyouLite.ui.user.comment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.PostDataBean;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

public class CommentParentView extends LinearLayout {
    public CommentParentView(Context context) {
        super(context);
        initViews();
    }

    public CommentParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommentParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private TextView     contentText;
    private WebImageView imageView;
    private View         imageContainer;
    private View         audioView;

    /**
     * Every constructor calls this, so the child view fields are set before setCommentParentValue
     * can run.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_comment_parent, this);

        contentText = (TextView) findViewById(R.id.comment_parent_content);
        imageView = (WebImageView) findViewById(R.id.comment_parent_image);
        imageContainer = findViewById(R.id.comment_parent_image_ll);
        audioView = findViewById(R.id.comment_parent_audio);

        applyForeground();
    }

    /**
     * The overlay drawable is applied only when the image container is a FrameLayout, since
     * foreground is set through that type here.
     */
    private void applyForeground() {
        if (imageContainer instanceof FrameLayout) {
            ((FrameLayout) imageContainer).setForeground(skin.base.res.core.SkinManager.getInstance().getDrawable(R.color.layer_cover_skin_model));
        }
    }

    public void setCommentParentValue(PostDataBean post) {
        if (post == null) {
            setVisibility(GONE);
            return;
        }
        // The view is hidden when there is no image, no text and no audio bean; c_type plays no
        // part in this check.
        if ((post.images == null || post.images.isEmpty()) && TextUtils.isEmpty(post.content) && post.audioBean == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        if (post.images != null && !post.images.isEmpty()) {
            imageContainer.setVisibility(VISIBLE);
            // Only the first image of the list is loaded.
            imageView.setWebImage(ImageUrlBuilder.buildImage(post.images.get(0).id,false));
        } else {
            imageContainer.setVisibility(GONE);
        }

        // For c_type 102 the text gets a fixed prefix, and null content becomes the prefix alone;
        // for other types the content is set as is, null included.
        contentText.setText(post.c_type == 102 ? "[语音]" + (post.content == null ? "" : post.content) : post.content);

        audioView.setVisibility(post.c_type == 102 ? VISIBLE : GONE);
    }
}
