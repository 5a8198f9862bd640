/*
 * Shows a link-card chat message. After the avatar and note are bound, the parsed body takes one
 * of two paths. A JSON object fills the title, thumbnail and optional message text, with a click
 * that opens the link. Any other result shows the raw value as text, with a click that does
 * nothing.
 */
package cn.galbelor.zuiyouLite.ui.message.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.push.data.PushMessage;
import cn.galbelor.zuiyouLite.ui.message.widget.MsgNoteView;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import com.alibaba.fastjson.JSONObject;

import rx.functions.Action1;

public class LinkHolder extends BaseMessageHolder {
    @BindView(R.id.msg_note_view)
    MsgNoteView msgNoteView;
    @BindView(R.id.avatar_view)
    AvatarView avatarView;
    @BindView(R.id.avatar)
    WebImageView avatar;
    @BindView(R.id.thumb)
    WebImageView thumb;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.content)
    TextView content;
    @BindView(R.id.click_area)
    View click_area;

    public LinkHolder(ViewGroup parent, int viewType) {
        super(parent, viewType);
    }

    @Override
    public void bind(PushMessage message, int position) {
        bindAvatar(message, position, avatarView);
        bindNote(message, msgNoteView);

        Object object = parseContent(message.mcontent);
        if (object instanceof JSONObject) {
            final JSONObject jsonObject = (JSONObject) object;
            String linkTitle = jsonObject.getString("title");
            String detailUrl = jsonObject.getString("link");
            String imageUrl = jsonObject.getString("img");
            String text = jsonObject.getString("msg");

            // An empty or missing msg hides the text line. Otherwise the line is shown with that
            // text.
            if (TextUtils.isEmpty(text)) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
                content.setText(text);
            }

            thumb.setImageURI(imageUrl);
            title.setText(linkTitle);
            // LinkClickAction receives the title along with the link URL.
            bindClick(click_area, new LinkClickAction(linkTitle, detailUrl));
        } else {
            // A null parse result hides the text line. Anything else shows its string form, so a
            // plain string body appears exactly as parsed.
            if (object == null) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
                content.setText(String.valueOf(object));
            }
            // The empty action replaces any click bound earlier to this recycled holder, so a
            // non-object message is not clickable.
            bindClick(click_area, new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                }
            });
        }
    }
}
