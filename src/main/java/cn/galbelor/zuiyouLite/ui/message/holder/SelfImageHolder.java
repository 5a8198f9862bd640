/*
 * Shows an image message sent by the current user, with their avatar, the picture inside a stroked
 * frame, and a resend button that follows the send status. The constructor applies skin colors
 * once. bind reads the image id, path, size, format and thumbnail domain from the JSON content and
 * hands them to bindImage. Tapping resend marks the message as sending and sends it again. The
 * callback for the same message copies back the reported status and, on success, rebinds the image
 * from the content.
 */
package cn.galbelor.zuiyouLite.ui.message.holder;

import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.push.PushManager2;
import cn.galbelor.zuiyouLite.push.callback.SendListener;
import cn.galbelor.zuiyouLite.push.sender.MessageSender;
import cn.galbelor.zuiyouLite.push.data.PushMessage;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.CornerRelativeLayout;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import com.alibaba.fastjson.JSONObject;

import rx.functions.Action1;

public class SelfImageHolder extends BaseMessageHolder {

    @BindView(R.id.avatar_view)
    AvatarView avatarView;
    @BindView(R.id.avatar)
    WebImageView avatar;
    @BindView(R.id.image)
    WebImageView image;
    @BindView(R.id.resend)
    View resend;

    /**
     * The frame around the image; only its stroke color is set, once, in setupColors.
     */
    @BindView(R.id.image_stroke)
    CornerRelativeLayout cornerRelativeLayout;

    public SelfImageHolder(ViewGroup parent, int layoutRes) {
        super(parent, layoutRes);
        // This must follow super(...), because setupColors reads the bound image and frame fields.
        setupColors();
    }

    private void setupColors() {
        // Colors and the placeholder drawable come from the skin manager's current values at
        // construction time.
        cornerRelativeLayout.setStrokeColor(skin.base.res.core.SkinManager.getInstance().getColor(R.color.stroke_chat_image));
        image.getHierarchy().setPlaceholderImage(skin.base.res.core.SkinManager.getInstance().getDrawable(R.color.image_placeholder));
        image.setColorFilter(skin.base.res.core.SkinManager.getInstance().getColor(R.color.layer_cover_skin_model));
    }

    @Override
    public void bind(final PushMessage message, int position) {
        // Anonymous sessions show the default "me" drawable instead of the user's own avatar.
        if (session.isAnonymous()) {
            avatarView.setAvatarValue(R.drawable.default_me);
        } else {
            bindAvatar(message, position, avatarView);
        }
        // The status is applied before the content is parsed, so the resend button is correct even
        // when the content is not a JSONObject.
        setSendStatus(message.msent_status);
        Object parseObj = parseContent(message.mcontent);
        if (parseObj instanceof JSONObject) {
            JSONObject data = (JSONObject) parseObj;
            // Missing keys give 0 for the numeric values and null for the strings; bindImage
            // receives them as they are.
            long iid = data.getLongValue("id");
            String path = data.getString("path");
            int w = data.getIntValue("w");
            int h = data.getIntValue("h");
            String fmt = data.getString("fmt");
            String domain = data.getString("domains_thumbnail");
            bindImage(image, fmt, iid, path, w, h, domain);
        }

        bindAvatarClick(avatarView, new AvatarClickAction(session.session_type, message.pushID, message.muid, message.mavatar));
        bindClick(resend, new Action1<Void>() {
            @Override
            public void call(Void v) {
                onResend(v);
            }

            // A helper on the anonymous Action1 that is reached only through call.
            public void onResend(Void aVoid) {
                // Status 1 is set locally first, so the resend button hides before any send result
                // arrives.
                message.msent_status = 1;
                setSendStatus(message.msent_status);
                MessageSender.send(session, message, message.mmessageID);
                // Each callback compares the reported message with the captured one using equals,
                // so results about other messages are ignored.
                PushManager2.getInstance().send(session, message, new SendListener() {
                    @Override
                    public void onSuccess(long msgID, PushMessage msg) {
                        if (msg.equals(message)) {
                            // On success the image is rebound from message.mcontent, which is
                            // parsed again in the same way as in bind.
                            Object parseObj = parseContent(message.mcontent);
                            if (parseObj instanceof JSONObject) {
                                JSONObject data = (JSONObject) parseObj;
                                long iid = data.getLongValue("id");
                                String path = data.getString("path");
                                int w = data.getIntValue("w");
                                int h = data.getIntValue("h");
                                String fmt = data.getString("fmt");
                                String domain = data.getString("domains_thumbnail");
                                bindImage(image, fmt, iid, path, w, h, domain);
                            }
                            // The reported status is copied into the captured message, so the
                            // message data and the visible button agree.
                            message.msent_status = msg.msent_status;
                            setSendStatus(msg.msent_status);
                        }
                    }

                    @Override
                    public void onFailure(long msgID, PushMessage msg) {
                        if (msg.equals(message)) {
                            message.msent_status = msg.msent_status;
                            setSendStatus(msg.msent_status);
                        }
                    }
                });
            }
        });
        // Taps on the picture are handled by ContentClickAction, built with the message and the
        // image's context.
        bindContentClick(image, new ContentClickAction(message, image.getContext()));
    }

    // 0: sent, 1: sending, 2: failed
    public void setSendStatus(int status) {
        // Any status other than 0, 1 or 2 leaves the resend button as it was.
        if (status == 0) {
            resend.setVisibility(View.GONE);
        } else if (status == 1) {
            resend.setVisibility(View.GONE);
        } else if (status == 2) {
            resend.setVisibility(View.VISIBLE);
        }
    }
}
