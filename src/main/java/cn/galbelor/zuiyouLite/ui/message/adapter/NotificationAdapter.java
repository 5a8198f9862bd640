/*
 * Loads the notices stored for the signed-in account and shows each as a row with avatar, text,
 * brief and time, dimmed once read. setStateChangeListener is the only method that fills the list:
 * it reads the user id, queries NotifyDao on an io thread, then on the main thread replaces the
 * list, redraws and tells the listener. Calling it again reloads. NoticeHolder binds one notice
 * per row.
 */
package cn.galbelor.zuiyouLite.ui.message.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.base.util.DateFormatter;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.push.notify.NotifyDao;
import cn.galbelor.zuiyouLite.push.notify.NotifyMessage;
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
 * The notices stored for the current member, the newest unread first. Setting the state
 * listener loads them; the listener hears onHide when there are rows (the empty view hides) and
 * onShow when there are none.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NoticeHolder> {

    public interface OnStateChangeListener {
        void onHide();

        void onShow();
    }

    private List<NotifyMessage> notices = new ArrayList<>();

    public void setStateChangeListener(final OnStateChangeListener listener) {
        // The account id is read once on the calling thread, before the background query starts.
        final long owner = CacheConfig.getAccountHelper().getUserId();
        Observable.create(new Observable.OnSubscribe<List<NotifyMessage>>() {
            @Override
            public void call(Subscriber<? super List<NotifyMessage>> subscriber) {
                List<NotifyMessage> list = NotifyDao.queryNotifies(owner);
                // A null result from the DAO becomes an empty list, so the main-thread step can
                // still refill the list and call onShow.
                subscriber.onNext(list == null ? new ArrayList<NotifyMessage>() : list);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<NotifyMessage>>() {
                    @Override
                    public void call(List<NotifyMessage> list) {
                        notices.clear();
                        notices.addAll(list);
                        notifyDataSetChanged();
                        // With a null listener the rows still load and show, but nobody is told
                        // whether the list is empty.
                        if (listener == null) return;
                        if (notices.isEmpty()) {
                            listener.onShow();
                        } else {
                            listener.onHide();
                        }
                    }
                });
    }

    @Override
    public NoticeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoticeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_notify_normal, parent, false));
    }

    @Override
    public void onBindViewHolder(NoticeHolder holder, int position) {
        holder.bind(notices.get(position));
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    static class NoticeHolder extends RecyclerView.ViewHolder {
        private AvatarView avatar;
        private TextView content;
        private TextView brief;
        private TextView time;

        NoticeHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.notify_avatar);
            content = itemView.findViewById(R.id.notify_content);
            brief = itemView.findViewById(R.id.notify_brief);
            time = itemView.findViewById(R.id.notify_time);
        }

        void bind(NotifyMessage notice) {
            // Notice avatars get no kol info and are never marked official.
            avatar.setKolInfo(ImageUrlBuilder.buildAvatar(notice.creatorId, notice.creatorAvatar), null, false);
            content.setText(notice.content);
            brief.setText(notice.brief);
            // updateTime is in seconds; multiplying by 1000 gives the milliseconds the formatter
            // takes.
            time.setText(DateFormatter.format(notice.updateTime * 1000));
            // Read notices dim the whole row, avatar included, to 40% opacity.
            itemView.setAlpha(notice.isRead ? 0.4f : 1.0f);
        }
    }
}
