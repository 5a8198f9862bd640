/*
 * Lists the chat sessions of one type and opens a chat when a row is tapped. loadData queries
 * MessageSender on an io thread, then on the main thread replaces the list, redraws and reports
 * the new count to the optional listener. clearData empties the list and reports zero.
 * SessionHolder fills the avatar, name, last message, time and unread badge from one session and
 * sends a tap to ChatLauncher. The sessions list changes only in main-thread code: the load
 * callback, clearData and binding.
 */
package cn.galbelor.zuiyouLite.ui.message.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.base.util.DateFormatter;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.push.data.XSession;
import cn.galbelor.zuiyouLite.push.sender.MessageSender;
import cn.galbelor.zuiyouLite.ui.message.manager.ChatLauncher;
import cn.galbelor.zuiyouLite.widget.AvatarView;
import cn.galbelor.zuiyouLite.widget.image.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The chat sessions of one type, the newest first; a tap opens the chat.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.SessionHolder> {

    /**
     * Told the row count after every finished load and every clear.
     */
    public interface OnCountChangeListener {
        void onCountChanged(int count);
    }

    private List<XSession> sessions = new ArrayList<>();
    private OnCountChangeListener countListener;

    public void setCountListener(OnCountChangeListener listener) {
        this.countListener = listener;
    }

    /**
     * No subscription is kept, so overlapping loads each apply when they finish and the last one
     * to finish wins.
     */
    public void loadData(final int sessionType) {
        Observable.create(new Observable.OnSubscribe<List<XSession>>() {
            @Override
            public void call(Subscriber<? super List<XSession>> subscriber) {
                // Runs on the io scheduler because of subscribeOn; the result is handed to the
                // main thread.
                subscriber.onNext(MessageSender.querySessions(sessionType));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<XSession>>() {
                    @Override
                    public void call(List<XSession> list) {
                        // The list is refilled in place, so the adapter keeps reading the same
                        // list object.
                        sessions.clear();
                        sessions.addAll(list);
                        notifyDataSetChanged();
                        if (countListener != null) {
                            countListener.onCountChanged(sessions.size());
                        }
                    }
                });
    }

    public void clearData() {
        sessions.clear();
        notifyDataSetChanged();
        if (countListener != null) {
            countListener.onCountChanged(0);
        }
    }

    @Override
    public SessionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SessionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_session, parent, false));
    }

    @Override
    public void onBindViewHolder(SessionHolder holder, int position) {
        holder.bind(sessions.get(position));
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    static class SessionHolder extends RecyclerView.ViewHolder {
        private AvatarView avatar;
        private TextView name;
        private TextView content;
        private TextView time;
        private TextView unread;

        SessionHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.session_avatar);
            name = itemView.findViewById(R.id.session_name);
            content = itemView.findViewById(R.id.session_content);
            time = itemView.findViewById(R.id.session_time);
            unread = itemView.findViewById(R.id.session_unread);
        }

        /**
         * The session is final so the click listener below can capture it.
         */
        void bind(final XSession session) {
            if (session.x_other != null) {
                avatar.setVisibility(View.VISIBLE);
                avatar.setKolInfo(ImageUrlBuilder.buildAvatar(session.x_other.id, session.x_other.avatar), session.x_other.kolInfo, session.x_other.official == 1);
                name.setText(session.x_other.name);
            } else {
                // INVISIBLE keeps the avatar's space, so rows with and without a member line up.
                avatar.setVisibility(View.INVISIBLE);
                name.setText("");
            }
            content.setText(session.last_msg);
            // Session time is in seconds and the formatter takes milliseconds, so 1500 becomes
            // 1500000; 0 or less shows no time.
            time.setText(session.time > 0 ? DateFormatter.format(session.time * 1000) : "");
            // The badge hides at zero, but its text is still set each bind.
            unread.setVisibility(session.unread > 0 ? View.VISIBLE : View.GONE);
            unread.setText(String.valueOf(session.unread));
            // The listener is replaced on every bind, so a recycled row opens the session it now
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatLauncher.openSession(v.getContext(), session, false);
                }
            });
        }
    }
}
