/*
 * Displays an image chat message. Superclass helpers fill the avatar and the note, then the
 * message body is parsed. When the body yields a JSON object, its image id, width, height, format
 * and thumbnail field drive bindImage. The avatar and image clicks are bound on every call,
 * whatever the content parsed to.
 */
package cn.galbelor.zuiyouLite.ui.message.holder;

import android.view.ViewGroup;

import butterknife.BindView;

import skin.base.res.core.SkinManager;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.push.data.PushMessage;
import cn.galbelor.zuiyouLite.ui.message.widget.MsgNoteView;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.CornerRelativeLayout;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import com.alibaba.fastjson.JSONObject;

public class ImageHolder extends BaseMessageHolder {

    @BindView(R.id.msg_note_view)
    MsgNoteView msgNoteView;
    @BindView(R.id.avatar_view)
    AvatarView avatarView;
    @BindView(R.id.avatar)
    WebImageView avatar;
    @BindView(R.id.image)
    WebImageView image;
    @BindView(R.id.image_stroke)
    CornerRelativeLayout cornerRelativeLayout;

    public ImageHolder(ViewGroup parent, int viewType) {
        super(parent, viewType);
        // Runs after super returns and uses image and cornerRelativeLayout, so the superclass
        // constructor must already have bound the views. Skin colours are read once here, not on
        // each bind.
        applyStyle();
    }

    private void applyStyle() {
        image.getHierarchy().setPlaceholderImage(SkinManager.getInstance().getDrawable(R.color.image_placeholder));
        image.setColorFilter(SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
        cornerRelativeLayout.setStrokeColor(SkinManager.getInstance().getColor(R.color.stroke_chat_image));
    }

    @Override
    public void bind(final PushMessage message, int position) {
        bindAvatar(message, position, avatarView);
        bindNote(message, msgNoteView);

        Object object = parseContent(message.mcontent);

        // Any result other than a JSON object, including null, skips image binding.
        if (object instanceof JSONObject) {
            final JSONObject jsonObject = (JSONObject) object;
            // fastjson's getLongValue and getIntValue return 0 for missing keys, so an absent w or
            // h reaches bindImage as 0.
            long id = jsonObject.getLongValue("id");
            int width = jsonObject.getIntValue("w");
            int height = jsonObject.getIntValue("h");
            String fmt = jsonObject.getString("fmt");
            String thumbUrl = jsonObject.getString("domains_thumbnail");
            bindImage(this.image, fmt, id, null, width, height, thumbUrl);
        }

        // The avatar action carries the session type plus the message's push id, sender uid and
        // avatar.
        bindAvatarClick(avatarView, new AvatarClickAction(session.session_type, message.pushID, message.muid, message.mavatar));
        bindContentClick(image, new ContentClickAction(message, image.getContext()));
    }
}
