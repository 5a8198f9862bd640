package cn.galbelor.zuiyouLite.ui.message.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.galbelor.base.util.ClipboardUtil;
import cn.galbelor.base.util.DateFormatter;
import cn.galbelor.base.util.DimenUtil;
import cn.galbelor.base.util.ToastUtil;
import cn.galbelor.zuiyouLite.push.data.PushMessage;
import cn.galbelor.zuiyouLite.push.data.XSession;
import cn.galbelor.zuiyouLite.ui.message.widget.MsgNoteView;
import cn.galbelor.zuiyouLite.ui.user.member.MemberActivity;
import cn.galbelor.zuiyouLite.ui.webview.WebActivity;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;
import cn.galbelor.zuiyouLite.widget.image.WebImageView;

import cn.melsania.jsbridge.JsBridgeParams;

import com.alibaba.fastjson.JSON;

import java.io.File;

import rx.functions.Action1;

/**
 * A row of the chat: inflates its layout, binds its views, and gives the rows the shared parts
 * (avatar, time note, content parsing, image, click actions). The adapter sets session before
 * bind.
 */
public abstract class BaseMessageHolder extends RecyclerView.ViewHolder {

    /** Shows a time note when a message comes this long (seconds) after the one before. */
    private static final long NOTE_GAP = 5 * 60;

    public XSession session;
    /** The time of the message before this one (seconds), set by the adapter; 0 for the first. */
    public long previousTime;

    public BaseMessageHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        ButterKnife.bind(this, itemView);
    }

    public abstract void bind(PushMessage message, int position);

    /**
     * The sender's avatar: the member id and avatar id the message carries.
     */
    protected void bindAvatar(PushMessage message, int position, AvatarView avatarView) {
        long avatarId = 0;
        try {
            avatarId = TextUtils.isEmpty(message.mavatar) ? 0 : Long.parseLong(message.mavatar);
        } catch (NumberFormatException ignored) {
        }
        avatarView.setKolInfo(ImageUrlBuilder.buildAvatar(message.muid, avatarId), null, false);
    }

    /**
     * The time note shows above the first message and above one sent long after the previous.
     */
    protected void bindNote(PushMessage message, MsgNoteView noteView) {
        if (previousTime == 0 || message.time - previousTime > NOTE_GAP) {
            noteView.setNote(DateFormatter.format(message.time * 1000));
        } else {
            noteView.setNote(null);
        }
    }

    /**
     * The content as JSON (object or value) when it parses, else the text itself; null stays null.
     */
    protected Object parseContent(String content) {
        if (content == null) {
            return null;
        }
        try {
            return JSON.parse(content);
        } catch (Exception e) {
            return content;
        }
    }

    /**
     * Shows a local file when the path exists, else the server image id; the view takes the
     * image's shape within a 160dp box.
     */
    protected void bindImage(WebImageView view, String fmt, long id, String path, int w, int h, String thumb) {
        int max = DimenUtil.dpToPx(160);
        if (w > 0 && h > 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (w >= h) {
                lp.width = max;
                lp.height = Math.max(1, max * h / w);
            } else {
                lp.height = max;
                lp.width = Math.max(1, max * w / h);
            }
            view.setLayoutParams(lp);
        }
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            view.setImagePath(path);
        } else if (id > 0) {
            view.setWebImage(ImageUrlBuilder.buildImage(id, true));
        } else if (!TextUtils.isEmpty(thumb)) {
            view.setImageURI(thumb);
        }
    }

    protected void bindClick(View view, final Action1<Void> action) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.call(null);
            }
        });
    }

    protected void bindAvatarClick(View view, Action1<Void> action) {
        bindClick(view, action);
    }

    /**
     * The content reacts to a long press.
     */
    protected void bindContentClick(View view, final Action1<Void> action) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                action.call(null);
                return true;
            }
        });
    }

    /**
     * Opens the member's page; anonymous sessions keep the member hidden.
     */
    public class AvatarClickAction implements Action1<Void> {
        private int sessionType;
        private long msgId;
        private long memberId;
        private String avatar;

        public AvatarClickAction(int sessionType, long msgId, long memberId, String avatar) {
            this.sessionType = sessionType;
            this.msgId = msgId;
            this.memberId = memberId;
            this.avatar = avatar;
        }

        @Override
        public void call(Void aVoid) {
            if (sessionType == 2 || memberId <= 0) {
                return;
            }
            MemberActivity.launch(itemView.getContext(), null, memberId, true);
        }
    }

    /**
     * Copies a text message.
     */
    public static class ContentClickAction implements Action1<Void> {
        private PushMessage message;
        private Context context;

        public ContentClickAction(PushMessage message, Context context) {
            this.message = message;
            this.context = context;
        }

        @Override
        public void call(Void aVoid) {
            if (message.type == 1 && !TextUtils.isEmpty(message.mcontent)) {
                ClipboardUtil.copy(message.mcontent);
                ToastUtil.show("已复制");
            }
        }
    }

    /**
     * Opens the link of a link card in the web screen.
     */
    public class LinkClickAction implements Action1<Void> {
        private String title;
        private String url;

        public LinkClickAction(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public void call(Void aVoid) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            WebActivity.open(itemView.getContext(), JsBridgeParams.create(title, url));
        }
    }
}
