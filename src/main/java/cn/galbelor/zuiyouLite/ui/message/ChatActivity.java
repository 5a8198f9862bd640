/*
 * Shows one chat session's messages and sends typed text into it. onCreate reads the session,
 * builds the list and input, then calls reload, which refetches the stored messages, scrolls to
 * the newest and clears the unread count. sendText adds the new message to the same list the
 * adapter reads before handing it to PushManager2, and both send callbacks only redraw.
 * ChatAdapter picks a row layout from whether the sender is the session's mask and from the
 * message type, and gives each holder the session and the previous message's time.
 */
package cn.galbelor.zuiyouLite.ui.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.base.util.KeyboardUtils;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.push.PushManager2;
import cn.galbelor.zuiyouLite.push.callback.SendListener;
import cn.galbelor.zuiyouLite.push.data.PushMessage;
import cn.galbelor.zuiyouLite.push.data.XSession;
import cn.galbelor.zuiyouLite.push.event.NotifyChangedEvent;
import cn.galbelor.zuiyouLite.push.sender.MessageSender;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;
import cn.galbelor.zuiyouLite.ui.message.holder.BaseMessageHolder;
import cn.galbelor.zuiyouLite.ui.message.holder.ImageHolder;
import cn.galbelor.zuiyouLite.ui.message.holder.LinkHolder;
import cn.galbelor.zuiyouLite.ui.message.holder.PostHolder;
import cn.galbelor.zuiyouLite.ui.message.holder.SelfImageHolder;
import cn.galbelor.zuiyouLite.ui.message.holder.SelfTextHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat: the messages of the session (extra "session"), and a box to send a text. BaseActivity
 * registers it on the EventBus, so an arriving message reloads the list.
 */
public class ChatActivity extends BaseActivity {

    private XSession session;
    /**
     * The one list that reload, sendText and the adapter share; it is changed in place and never
     * replaced.
     */
    private final List<PushMessage> messages = new ArrayList<>();
    private ChatAdapter adapter;
    private RecyclerView list;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = getIntent().getParcelableExtra("session");
        // With no session nothing can load, so the screen closes before inflating; every later
        // method assumes session is not null.
        if (session == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_chat);
        findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.chat_title)).setText(session.x_other == null ? "" : session.x_other.name);
        list = findViewById(R.id.chat_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatAdapter();
        list.setAdapter(adapter);
        input = findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces empty, so sendText drops it.
                sendText(input.getText().toString().trim());
            }
        });
        // The keyboard opens only when the caller asked for it; the extra defaults to false.
        if (getIntent().getBooleanExtra("_show_keyboard", false)) {
            input.requestFocus();
            KeyboardUtils.showSoftInput(input, this);
        }
        // Runs after the adapter is attached because reload notifies it.
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyChanged(NotifyChangedEvent event) {
        // reload rebuilds the list from storage, so a message added by sendText stays on screen
        // only if the query returns it.
        reload();
    }

    /**
     * Shows the stored messages and marks the session read.
     */
    private void reload() {
        messages.clear();
        messages.addAll(MessageSender.queryMessages(session));
        adapter.notifyDataSetChanged();
        // Skipped when the list is empty, where the last position would be -1.
        if (!messages.isEmpty()) {
            list.scrollToPosition(messages.size() - 1);
        }
        // Written back only when there was something unread, so most reloads do not save.
        if (session.unread > 0) {
            session.unread = 0;
            MessageSender.saveSession(session);
        }
    }

    private void sendText(String text) {
        // Null, empty or trimmed-blank text sends nothing and leaves the input as it was.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        input.setText("");
        PushMessage message = new PushMessage();
        // Type 1 is the text type that ContentClickAction copies and that a self row draws as
        // SELF_TEXT.
        message.type = 1;
        message.mcontent = text;
        // Time is in seconds, matching the five-minute note gap in BaseMessageHolder; the id uses
        // milliseconds.
        message.time = System.currentTimeMillis() / 1000;
        message.mmessageID = System.currentTimeMillis();
        // getItemViewType compares muid with the mask id, so these fields are what draw the row as
        // the user's own; with no mask they stay unset.
        if (session.x_mask != null) {
            message.muid = session.x_mask.id;
            message.mavatar = String.valueOf(session.x_mask.avatar);
            message.mname = session.x_mask.name;
        }
        messages.add(message);
        adapter.notifyItemInserted(messages.size() - 1);
        list.scrollToPosition(messages.size() - 1);
        // Both outcomes redraw every row, because the callback does not say which row changed.
        PushManager2.getInstance().send(session, message, new SendListener() {
            @Override
            public void onSuccess(long msgID, PushMessage msg) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(long msgID, PushMessage msg) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private class ChatAdapter extends RecyclerView.Adapter<BaseMessageHolder> {

        private static final int SELF_TEXT = 0;
        private static final int SELF_IMAGE = 1;
        private static final int IMAGE = 2;
        private static final int POST = 3;
        private static final int LINK = 4;

        @Override
        public int getItemViewType(int position) {
            PushMessage message = messages.get(position);
            // A row counts as the user's own only when the session has a mask and the sender id
            // matches it.
            boolean self = session.x_mask != null && message.muid == session.x_mask.id;
            if (self) {
                return message.type == 2 ? SELF_IMAGE : SELF_TEXT;
            }
            if (message.type == 2) {
                return IMAGE;
            }
            // Types 6 to 9 from others become post cards; any other type from others that is not
            // 2, text type 1 included, is drawn as LINK.
            if (message.type >= 6 && message.type <= 9) {
                return POST;
            }
            return LINK;
        }

        @Override
        public BaseMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // SELF_TEXT falls through to default.
            switch (viewType) {
                case SELF_IMAGE:
                    return new SelfImageHolder(parent, R.layout.item_chat_self_image);
                case IMAGE:
                    return new ImageHolder(parent, R.layout.item_chat_image);
                case POST:
                    return new PostHolder(parent, R.layout.item_chat_post);
                case LINK:
                    return new LinkHolder(parent, R.layout.item_chat_link);
                default:
                    return new SelfTextHolder(parent, R.layout.item_chat_self_text);
            }
        }

        @Override
        public void onBindViewHolder(BaseMessageHolder holder, int position) {
            holder.session = session;
            // The first row gets 0, which bindNote treats as always showing the note. For example,
            // times 1000 and 1400 are 400 s apart, more than 300, so a note is shown.
            holder.previousTime = position == 0 ? 0 : messages.get(position - 1).time;
            holder.bind(messages.get(position), position);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
