/*
 * Renders a received message whose JSON content describes a post, or a subject for type 9, into a
 * row with avatar, note, text line, title and thumbnail. bind first sets up the avatar, the note
 * and the avatar click, then parses message.mcontent. If the content is not a JSONObject, bind
 * stops there and the text, title and thumbnail views are not updated. Otherwise the msg field
 * drives the text line, and data.post drives the title, the first image's thumbnail and a tap
 * handler that opens a slide detail for type 6 only.
 */
package cn.galbelor.zuiyouLite.ui.message.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.data.post.ServerImageBean;
import cn.galbelor.zuiyouLite.push.data.PushMessage;
import cn.galbelor.zuiyouLite.ui.message.widget.MsgNoteView;
import cn.galbelor.zuiyouLite.ui.slide.ActivitySlideDetail;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import rx.functions.Action1;

public class PostHolder extends BaseMessageHolder {

    @BindView(R.id.msg_note_view)
    MsgNoteView msgNoteView;
    @BindView(R.id.avatar_view)
    AvatarView avatarView;
    @BindView(R.id.avatar)
    WebImageView avatar;
    @BindView(R.id.content)
    TextView content;
    @BindView(R.id.thumb)
    WebImageView thumb;
    @BindView(R.id.title)
    TextView title;
    /**
     * A plain View with no typed widget behind it; bind attaches the tap handler here, and the
     * handler reads its context at tap time.
     */
    @BindView(R.id.click_area)
    View click_area;

    public PostHolder(ViewGroup parent, int layoutRes) {
        super(parent, layoutRes);
    }

    @Override
    public void bind(final PushMessage message, int position) {
        bindAvatar(message, position, avatarView);
        bindNote(message, msgNoteView);

        String avatarValue = message.mavatar;
        bindAvatarClick(avatarView, new AvatarClickAction(session.session_type, message.pushID, message.muid, avatarValue));

        Object parseObj = parseContent(message.mcontent);
        // A null, string or array result fails instanceof and returns early, leaving the content,
        // title and thumbnail as they were.
        if (!(parseObj instanceof JSONObject)) return;
        JSONObject content = (JSONObject) parseObj;

        String note = content.getString("msg");
        // A missing or empty msg hides the text line instead of showing a blank one.
        if (TextUtils.isEmpty(note)) {
            this.content.setVisibility(View.GONE);
        } else {
            this.content.setVisibility(View.VISIBLE);
            this.content.setText(note);
        }

        // Both branches read from data: type 9 takes its subject object, and every other type
        // takes pid and post.
        JSONObject data = content.getJSONObject("data");
        // type 9 carries a subject instead of a post
        if (message.type == 9) {
            bindSubject(message, data.getJSONObject("subject"));
        } else {
            // pid is final so the tap handler can capture it; fastjson's getLongValue yields 0
            // when the key is absent.
            final long pid = data.getLongValue("pid");
            data.getLongValue("tid");
            JSONObject post = data.getJSONObject("post");
            // Without a post object, the title, thumbnail and tap handler are all left untouched.
            if (post == null) return;

            String titleTxt = post.getString("content");
            if (TextUtils.isEmpty(titleTxt)) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(titleTxt);
            }
            JSONArray imgs = post.getJSONArray("imgs");
            // With no images, only the placeholder drawable is changed and no new image URL is
            // set.
            if (imgs == null || imgs.isEmpty()) {
                thumb.getHierarchy().setPlaceholderImage(R.drawable.chat_image_holder);
            } else {
                // Only the first image is used. It is serialized back to JSON and reparsed as
                // ServerImageBean to get its id. A failure in that round trip or in building the
                // URL is logged, and the thumbnail stays as it was.
                JSONObject img = imgs.getJSONObject(0);
                try {
                    ServerImageBean serverImg = JSON.parseObject(JSON.toJSONString(img), ServerImageBean.class);
                    thumb.setWebImage(ImageUrlBuilder.buildImage(serverImg.id, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This runs after the visibility choice above, so the fixed text replaces the post
            // text but stays hidden if the post content was empty.
            if (message.type == 8) {
                title.setText("请到皮皮中完成申述或修改话题");
            }

            bindClick(click_area, new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    // click_area becomes null once the bindings are cleared, so a late tap returns
                    // here instead of throwing.
                    if (click_area == null || click_area.getContext() == null) return;
                    // Only type 6 opens the slide detail, with the captured pid and the source
                    // "chat"; taps on other types do nothing.
                    if (message.type == 6) {
                        ActivitySlideDetail.open(click_area.getContext(), null, pid, "chat");
                    }
                }
            });
        }
    }

    private void bindSubject(PushMessage message, JSONObject subject) {
    }
}
