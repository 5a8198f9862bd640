/*
 * Shows a text message sent by the current user, with their avatar, the text, a progress indicator
 * and a resend button. The message content is shown as a string without JSON parsing, and the
 * progress view is visible while the status is 1. Resend follows the same steps as the image
 * holder: mark the message as sending, send it, and on the callback for the matching message copy
 * back the reported status.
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
import cn.galbelor.zuiyouLite.widget.image.WebImageView;
import cn.galbelor.zuiyouLite.widget.rich.LineSpaceExtraCompatTextView;

import rx.functions.Action1;

public class SelfTextHolder extends BaseMessageHolder {
    @BindView(R.id.avatar_view)
    AvatarView avatarView;
    @BindView(R.id.avatar)
    WebImageView avatar;
    @BindView(R.id.content)
    LineSpaceExtraCompatTextView content;
    /**
     * Visible only while the status is 1.
     */
    @BindView(R.id.progres)
    View progres;
    @BindView(R.id.resend)
    View resend;

    public SelfTextHolder(ViewGroup parent, int layoutRes) {
        super(parent, layoutRes);
    }

    @Override
    public void bind(final PushMessage message, int position) {
        if (session.isAnonymous()) {
            avatarView.setAvatarValue(R.drawable.default_me);
        } else {
            bindAvatar(message, position, avatarView);
        }
        // String.valueOf shows the text "null" instead of throwing when mcontent is null.
        content.setText(String.valueOf(message.mcontent));
        // Sets the progress and resend views for the message's current status on every bind.
        setSendStatus(message.msent_status);
        bindAvatarClick(avatarView, new AvatarClickAction(session.session_type, message.pushID, message.muid, message.mavatar));
        bindClick(resend, new Action1<Void>() {
            @Override
            public void call(Void v) {
                onResend(v);
            }

            public void onResend(Void aVoid) {
                // Status 1 is set before sending, so the spinner shows and the resend button hides
                // right away.
                message.msent_status = 1;
                setSendStatus(message.msent_status);
                MessageSender.send(session, message, message.mmessageID);
                PushManager2.getInstance().send(session, message, new SendListener() {
                    @Override
                    public void onSuccess(long msgID, PushMessage msg) {
                        // The check uses equals against the captured message, so callbacks for
                        // other messages are ignored.
                        if (msg.equals(message)) {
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
        // Taps on the text are handled by ContentClickAction, built with the message and the text
        // view's context.
        bindContentClick(content, new ContentClickAction(message, content.getContext()));
    }

    // 0: sent, 1: sending, 2: failed
    public void setSendStatus(int status) {
        // Any status other than 0, 1 or 2 leaves both the progress and resend views as they were.
        if (status == 0) {
            progres.setVisibility(View.GONE);
            resend.setVisibility(View.GONE);
        } else if (status == 1) {
            progres.setVisibility(View.VISIBLE);
            resend.setVisibility(View.GONE);
        } else if (status == 2) {
            progres.setVisibility(View.GONE);
            resend.setVisibility(View.VISIBLE);
        }
    }
}
